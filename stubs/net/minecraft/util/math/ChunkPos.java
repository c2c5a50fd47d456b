// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.ChunkPos: the x/z coordinates of a 16x16 chunk column.
package net.minecraft.util.math;

public class ChunkPos {
    /** x */
    public final int field_77276_a;
    /** z */
    public final int field_77275_b;

    public ChunkPos(int x, int z) {
        this.field_77276_a = x;
        this.field_77275_b = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    /** asLong: x in the low 32 bits, z in the high 32 bits */
    public static long func_77272_a(int x, int z) {
        return (long) x & 4294967295L | ((long) z & 4294967295L) << 32;
    }

    public int getXStart() {
        return this.field_77276_a << 4;
    }

    public int getZStart() {
        return this.field_77275_b << 4;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChunkPos)) return false;
        ChunkPos c = (ChunkPos) other;
        return this.field_77276_a == c.field_77276_a && this.field_77275_b == c.field_77275_b;
    }

    @Override
    public int hashCode() {
        return 31 * this.field_77276_a + this.field_77275_b;
    }

    @Override
    public String toString() {
        return "[" + this.field_77276_a + ", " + this.field_77275_b + "]";
    }
}
