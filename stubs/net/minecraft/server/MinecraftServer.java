// Stand-in for Minecraft 1.12.2's net.minecraft.server.MinecraftServer: the server that owns the loaded
// worlds, the player list and the command manager. It is the console's command sender, with every
// permission; what is sent to it is printed as plain text. One tick posts the Forge server tick
// events around the world ticks (each inside its world tick events). The tick loop, console and
// saving belong to the dedicated/integrated server stand-ins that extend it.
package net.minecraft.server;

import javax.annotation.Nullable;

import net.minecraft.command.ICommandSender;
import net.minecraft.command.ServerCommandManager;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class MinecraftServer implements ICommandSender {
    /** worlds: the loaded worlds, the overworld first. */
    public WorldServer[] field_71305_c = new WorldServer[0];
    private PlayerList playerList;
    private final ServerCommandManager commandManager = new ServerCommandManager();
    private volatile boolean serverRunning = true;
    private int tickCounter;

    public MinecraftServer() {
        this.playerList = new PlayerList(this);
    }

    /** getCommandManager */
    public ServerCommandManager func_71187_D() {
        return this.commandManager;
    }

    /** isServerRunning */
    public boolean func_71278_l() {
        return this.serverRunning;
    }

    /** initiateShutdown: the tick loop ends after the current tick or command. */
    public void func_71263_m() {
        this.serverRunning = false;
    }

    /** getTickCounter: the ticks run since the server started. */
    public int func_71259_af() {
        return this.tickCounter;
    }

    /** tick: one server tick of every loaded world, inside the Forge tick events. */
    public void func_71217_p() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : this.field_71305_c) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.START, world));
            world.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(Side.SERVER, TickEvent.Phase.END, world));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        this.tickCounter++;
    }

    /** getPlayerList */
    public PlayerList func_184103_al() {
        return this.playerList;
    }

    public void setPlayerList(PlayerList playerList) {
        this.playerList = playerList;
    }

    /** getWorld: the loaded world of that dimension, or null when none is loaded. */
    @Nullable
    public WorldServer func_71218_a(int dimension) {
        for (WorldServer world : this.field_71305_c) {
            if (world != null && world.field_73011_w.getDimension() == dimension) {
                return world;
            }
        }
        return null;
    }

    @Override
    public String func_70005_c_() {
        return "Server";
    }

    /** sendMessage: the console prints the text without formatting. */
    @Override
    public void func_145747_a(ITextComponent component) {
        System.out.println(component.getUnformattedText());
    }

    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return true;
    }

    @Override
    public World func_130014_f_() {
        return this.field_71305_c.length > 0 ? this.field_71305_c[0] : null;
    }

    @Override
    public MinecraftServer func_184102_h() {
        return this;
    }
}
