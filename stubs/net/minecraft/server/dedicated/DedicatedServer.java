// Stand-in for Minecraft 1.12.2's net.minecraft.server.dedicated.DedicatedServer (run through the
// stand-in Launch, side SERVER): on its server thread it loads the mods (the stand-in FML Loader),
// makes the overworld (dimension 0, chunks from its provider's generator) and loads the spawn chunks
// around 0,0, logs the stand-in player "Player" in, fires server starting (the mods' commands join
// the command manager), prints a summary of what the mods registered, then ticks at 20 TPS. Lines typed at the console (stdin) run as
// commands on the server thread between ticks; their answers print as plain text. /stop, or the end
// of stdin, stops the server: server stopping fires, the world unloads, and the process exits 0.
// The world lives in its folder (first argument, default "world"): a saved world loads from there
// (with its chunk tickets), and /save-all and /stop (before server stopping) save it.
package net.minecraft.server.dedicated;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.common.ForgeChunkManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class DedicatedServer extends MinecraftServer {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    /** The spawn chunks: this many chunks around chunk 0,0 in each direction. */
    private static final int SPAWN_RADIUS = 2;

    private final File worldDir;
    private final LinkedBlockingQueue<String> pendingCommands = new LinkedBlockingQueue<String>();
    private boolean started;
    protected int exitCode;

    public DedicatedServer(File worldDir) {
        this.worldDir = worldDir;
    }

    public static void main(String[] args) throws InterruptedException {
        DedicatedServer server = new DedicatedServer(new File(args.length > 0 ? args[0] : "world"));
        Thread thread = new Thread(server::run, "Server thread");
        thread.start();
        thread.join();
        System.exit(server.exitCode);
    }

    public File getWorldDirectory() {
        return this.worldDir;
    }

    /** The server thread's work: start, tick and run commands until stopped, then stop. */
    protected void run() {
        try {
            this.startServer();
            // With -Drff.paused=true the world runs only when /tick asks, so a scene typed line by
            // line is set up before any tick can touch it (the tests start the server so).
            long nextTick = Boolean.getBoolean("rff.paused") ? Long.MAX_VALUE / 2 : System.nanoTime();
            while (this.func_71278_l()) {
                long wait = nextTick - System.nanoTime();
                if (wait <= 0) {
                    this.func_71217_p();
                    nextTick += TICK_NANOS;
                } else {
                    String line = this.pendingCommands.poll(wait, TimeUnit.NANOSECONDS);
                    if (line != null) {
                        this.runCommand(line);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            this.exitCode = 1;
        }
        try {
            this.stopServer();
        } catch (Throwable t) {
            t.printStackTrace();
            this.exitCode = 1;
        }
    }

    private void startServer() throws Exception {
        long start = System.nanoTime();
        System.out.println("[Server] Starting the dedicated server, world folder " + this.worldDir);
        FMLCommonHandler.instance().setMinecraftServerInstance(this, Thread.currentThread());
        Loader.loadMods();

        WorldProvider provider = new WorldProvider();
        provider.setDimension(0);
        WorldServer overworld = new WorldServer(this, provider);
        overworld.setSaveFolder(this.worldDir);
        this.field_71305_c = new WorldServer[] {overworld};
        DimensionManager.setWorld(0, overworld);
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(overworld));
        ForgeChunkManager.loadWorld(overworld);
        for (int x = -SPAWN_RADIUS; x <= SPAWN_RADIUS; x++) {
            for (int z = -SPAWN_RADIUS; z <= SPAWN_RADIUS; z++) {
                overworld.getChunk(x, z);
            }
        }
        this.func_184103_al().logIn(overworld, "Player");
        this.started = true;

        FMLServerStartingEvent starting = Loader.serverStarting(this);
        List<ICommand> modCommands = starting.getRegisteredCommands();
        for (ICommand command : modCommands) {
            this.func_71187_D().registerCommand(command);
        }
        int tileEntities = 0;
        for (String id : TileEntity.getRegisteredIds()) {
            tileEntities += isModded(new ResourceLocation(id)) ? 1 : 0;
        }
        System.out.println("[Server] The mods registered " + modded(ForgeRegistries.BLOCKS.getValues()) + " blocks, "
                + modded(ForgeRegistries.ITEMS.getValues()) + " items, " + tileEntities + " tile entities, "
                + modded(ForgeRegistries.ENTITIES.getValues()) + " entities, "
                + modded(ForgeRegistries.SOUND_EVENTS.getValues()) + " sounds, " + modCommands.size() + " commands");
        this.startConsole();
        System.out.println(String.format("[Server] Done (%.3fs): spawn chunks loaded, 20 TPS; type commands, /stop to stop",
                (System.nanoTime() - start) / 1e9));
    }

    private void stopServer() throws Exception {
        if (this.started) {
            System.out.println("[Server] Stopping");
            for (WorldServer world : this.field_71305_c) {
                world.saveAllChunks();
            }
            Loader.serverStopping();
            for (WorldServer world : this.field_71305_c) {
                MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
                DimensionManager.setWorld(world.field_73011_w.getDimension(), null);
            }
        }
        FMLCommonHandler.instance().setMinecraftServerInstance(null, null);
        System.out.println("[Server] Stopped");
    }

    /** Runs one console line, on the server thread. */
    protected void runCommand(String line) {
        this.func_71187_D().func_71556_a(this, line);
    }

    /** addPendingCommand: the line runs as a console command on the server thread. */
    public void func_71331_a(String input, ICommandSender sender) {
        this.pendingCommands.add(input);
    }

    /** Reads console lines into the command queue; at the end of input the server stops. */
    protected void startConsole() {
        readConsole(this.pendingCommands, "Server console handler");
    }

    /** Reads the non-blank lines of stdin into lines on a daemon thread; at the end of input, "stop". */
    public static void readConsole(Queue<String> lines, String threadName) {
        Thread console = new Thread(() -> {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add("stop");
        }, threadName);
        console.setDaemon(true);
        console.start();
    }

    private static boolean isModded(ResourceLocation name) {
        return name != null && !"minecraft".equals(name.func_110624_b());
    }

    private static int modded(List<? extends IForgeRegistryEntry<?>> entries) {
        int count = 0;
        for (IForgeRegistryEntry<?> entry : entries) {
            count += isModded(entry.getRegistryName()) ? 1 : 0;
        }
        return count;
    }
}
