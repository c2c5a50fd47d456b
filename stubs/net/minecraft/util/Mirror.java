// Stand-in for Minecraft 1.12.2's net.minecraft.util.Mirror: a structure mirror and how it maps facings.
package net.minecraft.util;

public enum Mirror {
    NONE,
    LEFT_RIGHT,
    FRONT_BACK;

    /** The mirrored facing: LEFT_RIGHT swaps north and south, FRONT_BACK swaps west and east. */
    public EnumFacing mirror(EnumFacing facing) {
        switch (this) {
            case LEFT_RIGHT:
                return facing.func_176740_k() == EnumFacing.Axis.Z ? facing.func_176734_d() : facing;
            case FRONT_BACK:
                return facing.func_176740_k() == EnumFacing.Axis.X ? facing.func_176734_d() : facing;
            default:
                return facing;
        }
    }

    /** toRotation: the rotation that has the same effect on the facing as this mirror (none or half a turn) */
    public Rotation func_185800_a(EnumFacing facing) {
        return this.mirror(facing) == facing ? Rotation.NONE : Rotation.CLOCKWISE_180;
    }
}
