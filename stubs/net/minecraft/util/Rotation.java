// Stand-in for Minecraft 1.12.2's net.minecraft.util.Rotation: a quarter-turn rotation about the y axis.
package net.minecraft.util;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    /** rotate: vertical facings are unchanged */
    public EnumFacing func_185831_a(EnumFacing facing) {
        if (facing.func_176740_k() == EnumFacing.Axis.Y) return facing;
        switch (this) {
            case CLOCKWISE_90:
                return facing.rotateY();
            case CLOCKWISE_180:
                return facing.func_176734_d();
            case COUNTERCLOCKWISE_90:
                return facing.rotateYCCW();
            default:
                return facing;
        }
    }

    public Rotation add(Rotation other) {
        return values()[(this.ordinal() + other.ordinal()) % 4];
    }
}
