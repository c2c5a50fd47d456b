// Stand-in for Minecraft 1.12.2's net.minecraft.server.MinecraftServer: the server that owns the loaded
// worlds and the player list. It is the console's command sender, with every permission. The tick
// loop, console and saving belong to the dedicated/integrated server stand-ins that extend it.
package net.minecraft.server;

import javax.annotation.Nullable;

import net.minecraft.command.ICommandSender;
import net.minecraft.server.management.PlayerList;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class MinecraftServer implements ICommandSender {
    /** worlds: the loaded worlds, the overworld first. */
    public WorldServer[] field_71305_c = new WorldServer[0];
    private PlayerList playerList;

    public MinecraftServer() {
        this.playerList = new PlayerList(this);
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
