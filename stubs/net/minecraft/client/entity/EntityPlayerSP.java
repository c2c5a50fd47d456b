// Stand-in for Minecraft 1.12.2's net.minecraft.client.entity.EntityPlayerSP: the player of the
// client, in the client world. Creative mode comes from its capabilities; spectator mode is a
// plain flag. It moves only as the server says (the console moves the player there), so its update
// does not apply movement or gravity.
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

    /** onUpdate: the common entity work (water contact, fire, age); no travel. */
    @Override
    public void func_70071_h_() {
        this.onEntityUpdate();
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
