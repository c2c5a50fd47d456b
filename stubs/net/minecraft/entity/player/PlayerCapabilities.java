// Stand-in for Minecraft 1.12.2's net.minecraft.entity.player.PlayerCapabilities: what a player's game
// mode lets it do.
package net.minecraft.entity.player;

public class PlayerCapabilities {
    /** isCreativeMode */
    public boolean field_75098_d;
    public boolean isFlying;
    public boolean allowEdit = true;
}
