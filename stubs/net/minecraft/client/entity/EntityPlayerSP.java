// Stand-in for Minecraft 1.12.2's net.minecraft.client.entity.EntityPlayerSP: the player of the
// client, in the client world. Creative mode comes from its capabilities; spectator mode is a
// plain flag.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityPlayerSP extends EntityPlayer {

    private boolean spectator;

    public EntityPlayerSP(World worldIn, String name) {
        super(worldIn, name);
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    @Override
    public boolean func_175149_v() {
        return this.spectator;
    }

    @Override
    public boolean func_184812_l_() {
        return this.field_71075_bZ.field_75098_d;
    }
}
