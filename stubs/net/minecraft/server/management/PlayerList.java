// Stand-in for Minecraft 1.12.2's net.minecraft.server.management.PlayerList: the players logged in to
// a server; it looks players up by id and broadcasts chat messages to the server console and to
// every player.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<EntityPlayerMP> players = new ArrayList<EntityPlayerMP>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return this.server;
    }

    /** The logged-in players (the live list: logging in and out adds and removes here). */
    public List<EntityPlayerMP> getPlayers() {
        return this.players;
    }

    /** sendMessage: to the server console and to every player. */
    public void func_148539_a(ITextComponent component) {
        this.server.func_145747_a(component);
        for (EntityPlayerMP player : new ArrayList<EntityPlayerMP>(this.players)) {
            player.func_145747_a(component);
        }
    }

    /** getPlayerByUUID */
    @Nullable
    public EntityPlayerMP func_177451_a(UUID id) {
        for (EntityPlayerMP player : this.players) {
            if (player.func_110124_au().equals(id)) {
                return player;
            }
        }
        return null;
    }
}
