// Stand-in for Minecraft 1.12.2's net.minecraft.client.Minecraft: the client singleton. It holds the
// client world and player, what the player looks at, the settings, and the client systems of this
// stand-in (textures and atlas, models, world and entity renderers, block colours, sounds,
// particles, font), plus the integrated server. Tasks scheduled from another thread wait in a queue
// until the client thread runs them; tasks scheduled on the client thread run at once.
// run() is the client's life: it loads the mods (side CLIENT), fires the block colour event, loads
// and bakes the models (see ModelManager), makes the entity renderers, starts the integrated server
// and joins it through its connection, then ticks at 20 TPS on the client thread (packets, the
// scheduled tasks, the client tick events around the client world's entity and tile-entity updates
// and the blocks' random display ticks around the player, what the player looks at, sounds and
// particles), drawing a frame after every tick and running the console lines between ticks (its own
// commands, see ClientCommandHandler; the rest go to the integrated server). It ends when the
// server stops.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import javax.annotation.Nullable;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import net.minecraft.client.audio.SoundHandler;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.BlockRendererDispatcher;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.block.model.ModelManager;
import net.minecraft.client.renderer.color.BlockColors;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.integrated.IntegratedServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class Minecraft {

    private static Minecraft instance;

    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    @Nullable
    public RayTraceResult field_71476_x;
    public GameSettings field_71474_y;
    public FontRenderer field_71466_p;
    public ParticleManager field_71452_i;

    private final TextureManager textureManager;
    private final TextureMap textureMapBlocks;
    private final RenderManager renderManager;
    private final BlockColors blockColors;
    private final SoundHandler soundHandler;
    private Entity renderViewEntity;
    private MinecraftServer integratedServer;
    private final Thread thread;
    private final Queue<FutureTask<?>> scheduledTasks = new ArrayDeque<FutureTask<?>>();
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    /** Random display ticks per client tick, at random places within 16 blocks of the player. */
    private static final int DISPLAY_TICKS = 1000;
    public final RenderGlobal renderGlobal;
    private final ModelManager modelManager;
    private final BlockRendererDispatcher blockRenderDispatcher;
    private final EntityRenderer entityRenderer;
    private final NetHandlerPlayClient connection;
    private final LinkedBlockingQueue<String> consoleLines = new LinkedBlockingQueue<String>();
    private final Random random = new Random();

    /** Creates the client; the thread that creates it is the client thread. */
    public Minecraft() {
        instance = this;
        this.thread = Thread.currentThread();
        this.field_71474_y = new GameSettings();
        this.field_71466_p = new FontRenderer();
        this.field_71452_i = new ParticleManager();
        this.textureManager = new TextureManager();
        this.textureMapBlocks = new TextureMap();
        this.renderManager = new RenderManager(this.textureManager);
        this.blockColors = BlockColors.init();
        this.soundHandler = new SoundHandler();
        this.renderGlobal = new RenderGlobal(this);
        this.modelManager = new ModelManager(this.textureMapBlocks);
        this.blockRenderDispatcher = new BlockRendererDispatcher(this.modelManager, this.blockColors);
        this.entityRenderer = new EntityRenderer(this);
        this.connection = new NetHandlerPlayClient(this);
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRendererDispatcher func_175602_ab() {
        return this.blockRenderDispatcher;
    }

    public EntityRenderer getEntityRenderer() {
        return this.entityRenderer;
    }

    /** Loads the game, runs it until the integrated server stops, and returns the server's exit code. */
    public int run(File worldDir) throws Exception {
        long start = System.nanoTime();
        System.out.println("[Client] Starting the client, world folder " + worldDir);
        Loader.loadMods();
        MinecraftForge.EVENT_BUS.post(new ColorHandlerEvent.Block(this.blockColors));
        for (String line : this.modelManager.load()) {
            System.out.println("[Client] " + line);
        }
        RenderingRegistry.loadEntityRenderers(this.renderManager);
        IntegratedServer server = new IntegratedServer(worldDir, this.connection);
        this.integratedServer = server;
        Thread serverThread = server.startServerThread();
        while (server.getFlushes() == 0 && serverThread.isAlive()) {
            Thread.sleep(10L);
        }
        this.connection.processPackets();
        ClientCommandHandler commands = new ClientCommandHandler(this, server, serverThread);
        int exitCode = 0;
        try {
            this.runGame(server, serverThread, commands, start);
        } catch (Throwable t) {
            // A crash of the client stops its server too.
            t.printStackTrace();
            server.func_71263_m();
            exitCode = 1;
        }
        serverThread.join();
        System.out.println("[Client] Stopped");
        return exitCode != 0 ? exitCode : server.getExitCode();
    }

    private void runGame(IntegratedServer server, Thread serverThread, ClientCommandHandler commands, long start)
            throws Exception {
        if (this.field_71441_e != null) {
            commands.sync();
            System.out.println(String.format("[Client] Done (%.3fs): joined the integrated server; type commands, /stop to stop",
                    (System.nanoTime() - start) / 1e9));
            for (String line : this.entityRenderer.getLastFrame().summary()) {
                System.out.println("[Client] " + line);
            }
            DedicatedServer.readConsole(this.consoleLines, "Client console handler");
            long nextTick = System.nanoTime();
            while (serverThread.isAlive()) {
                long wait = nextTick - System.nanoTime();
                if (wait <= 0) {
                    this.runTick();
                    nextTick += TICK_NANOS;
                } else {
                    String line = this.consoleLines.poll(wait, TimeUnit.NANOSECONDS);
                    if (line != null) {
                        commands.execute(line);
                    }
                }
            }
        }
    }

    /** Called when the client joins a world: the client world, its renderer and the player in it. */
    public void loadWorld(WorldClient world, EntityPlayerSP player) {
        this.field_71441_e = world;
        this.field_71439_g = player;
        this.renderViewEntity = player;
        this.renderGlobal.setWorldAndLoadRenderers(world);
        world.func_72838_d(player);
    }

    /** One client tick, then a frame. */
    public void runTick() throws Exception {
        this.connection.processPackets();
        this.runScheduledTasks();
        WorldClient world = this.field_71441_e;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        world.updateEntities();
        world.updateTileEntities();
        BlockPos center = this.field_71439_g.func_180425_c();
        for (int i = 0; i < DISPLAY_TICKS; i++) {
            BlockPos pos = center.func_177982_a(this.random.nextInt(33) - 16, this.random.nextInt(33) - 16,
                    this.random.nextInt(33) - 16);
            IBlockState state = world.func_180495_p(pos);
            state.func_177230_c().func_180655_c(state, world, pos, this.random);
        }
        this.field_71476_x = LOOK.trace(world, this.field_71439_g);
        this.field_71452_i.updateEffects();
        this.soundHandler.func_73660_a();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        this.entityRenderer.renderWorld(1.0F);
    }

    /** The block the player looks at, found as items find it (the game's block ray trace from the eyes). */
    private static final LookTrace LOOK = new LookTrace();

    private static final class LookTrace extends Item {
        RayTraceResult trace(World world, EntityPlayer player) {
            return this.func_77621_a(world, player, false);
        }
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public TextureManager func_110434_K() {
        return this.textureManager;
    }

    public TextureMap func_147117_R() {
        return this.textureMapBlocks;
    }

    public RenderManager func_175598_ae() {
        return this.renderManager;
    }

    public BlockColors func_184125_al() {
        return this.blockColors;
    }

    public SoundHandler func_147118_V() {
        return this.soundHandler;
    }

    /** The entity the camera follows (normally the player). */
    public Entity func_175606_aa() {
        return this.renderViewEntity;
    }

    public void func_175607_a(Entity viewingEntity) {
        this.renderViewEntity = viewingEntity;
    }

    /** The server running inside this client, or null when there is none. */
    @Nullable
    public MinecraftServer func_71401_C() {
        return this.integratedServer;
    }

    public void setIntegratedServer(@Nullable MinecraftServer server) {
        this.integratedServer = server;
    }

    public boolean func_152345_ab() {
        return Thread.currentThread() == this.thread;
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnableToSchedule) {
        Callable<Object> callable = Executors.callable(runnableToSchedule);
        if (this.func_152345_ab()) {
            try {
                return Futures.immediateFuture(callable.call());
            } catch (Exception exception) {
                return Futures.immediateFailedFuture(exception);
            }
        }
        ListenableFutureTask<Object> task = ListenableFutureTask.create(callable);
        synchronized (this.scheduledTasks) {
            this.scheduledTasks.add(task);
        }
        return task;
    }

    /** Runs, on the calling (client) thread, every task scheduled so far, oldest first. */
    public void runScheduledTasks() {
        while (true) {
            FutureTask<?> task;
            synchronized (this.scheduledTasks) {
                task = this.scheduledTasks.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }
}
