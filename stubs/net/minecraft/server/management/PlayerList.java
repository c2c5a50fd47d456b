// Stand-in for Minecraft 1.12.2's net.minecraft.server.management.PlayerList: the players logged in to
// a server; it looks players up by id and broadcasts chat messages to the server console and to
// every player. A player logs in (survival mode) standing on the highest block of the column at 0,0.
package net.minecraft.server.management;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.WorldServer;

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

    /** Logs a player with that name into the world: it stands on the top block at 0,0. */
    public EntityPlayerMP logIn(WorldServer world, String name) {
        EntityPlayerMP player = new EntityPlayerMP(this.server, world, name);
        int y = world.func_72800_K() - 1;
        while (y > 0 && world.func_180495_p(new BlockPos(0, y, 0)).func_185904_a() == Material.field_151579_a) {
            y--;
        }
        player.setPositionAndRotation(0.5D, y + 1.0D, 0.5D, 0.0F, 0.0F);
        world.func_72838_d(player);
        this.players.add(player);
        System.out.println("[Server] " + name + " joined the game at 0.5 " + (y + 1) + " 0.5");
        return player;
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
