// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.Vec3i: an immutable integer triple.
package net.minecraft.util.math;

public class Vec3i implements Comparable<Vec3i> {
    public static final Vec3i NULL_VECTOR = new Vec3i(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3i(double x, double y, double z) {
        this(MathHelper.func_76128_c(x), MathHelper.func_76128_c(y), MathHelper.func_76128_c(z));
    }

    /** getX */
    public int func_177958_n() {
        return this.x;
    }

    /** getY */
    public int func_177956_o() {
        return this.y;
    }

    /** getZ */
    public int func_177952_p() {
        return this.z;
    }

    /** distanceSq to another vector */
    public double func_177951_i(Vec3i other) {
        double dx = (double) this.func_177958_n() - other.func_177958_n();
        double dy = (double) this.func_177956_o() - other.func_177956_o();
        double dz = (double) this.func_177952_p() - other.func_177952_p();
        return dx * dx + dy * dy + dz * dz;
    }

    /** distanceSq to a point */
    public double distanceSq(double toX, double toY, double toZ) {
        double dx = this.func_177958_n() - toX;
        double dy = this.func_177956_o() - toY;
        double dz = this.func_177952_p() - toZ;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Vec3i)) return false;
        Vec3i v = (Vec3i) other;
        return this.func_177958_n() == v.func_177958_n() && this.func_177956_o() == v.func_177956_o()
                && this.func_177952_p() == v.func_177952_p();
    }

    @Override
    public int hashCode() {
        return (this.func_177956_o() + this.func_177952_p() * 31) * 31 + this.func_177958_n();
    }

    @Override
    public int compareTo(Vec3i other) {
        if (this.func_177956_o() != other.func_177956_o()) return this.func_177956_o() - other.func_177956_o();
        if (this.func_177952_p() != other.func_177952_p()) return this.func_177952_p() - other.func_177952_p();
        return this.func_177958_n() - other.func_177958_n();
    }

    /**
     * Prints the coordinates as (x, y, z) in this stub, unlike Minecraft, where the vector's class
     * name and named fields are printed, such as Vec3i{x=1, y=2, z=3}; a BlockPos prints its own
     * class name.
     */
    @Override
    public String toString() {
        return "(" + this.func_177958_n() + ", " + this.func_177956_o() + ", " + this.func_177952_p() + ")";
    }
}
