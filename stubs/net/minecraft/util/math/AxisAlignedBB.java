// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.AxisAlignedBB: an immutable axis-aligned box.
package net.minecraft.util.math;

import javax.annotation.Nullable;

import net.minecraft.util.EnumFacing;

public class AxisAlignedBB {
    /** minX */
    public final double field_72340_a;
    /** minY */
    public final double field_72338_b;
    /** minZ */
    public final double field_72339_c;
    /** maxX */
    public final double field_72336_d;
    /** maxY */
    public final double field_72337_e;
    /** maxZ */
    public final double field_72334_f;

    public AxisAlignedBB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.field_72340_a = Math.min(x1, x2);
        this.field_72338_b = Math.min(y1, y2);
        this.field_72339_c = Math.min(z1, z2);
        this.field_72336_d = Math.max(x1, x2);
        this.field_72337_e = Math.max(y1, y2);
        this.field_72334_f = Math.max(z1, z2);
    }

    /** The unit cube of one block. */
    public AxisAlignedBB(BlockPos pos) {
        this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                pos.func_177958_n() + 1, pos.func_177956_o() + 1, pos.func_177952_p() + 1);
    }

    public AxisAlignedBB(BlockPos pos1, BlockPos pos2) {
        this(pos1.func_177958_n(), pos1.func_177956_o(), pos1.func_177952_p(),
                pos2.func_177958_n(), pos2.func_177956_o(), pos2.func_177952_p());
    }

    public AxisAlignedBB(Vec3d min, Vec3d max) {
        this(min.field_72450_a, min.field_72448_b, min.field_72449_c, max.field_72450_a, max.field_72448_b, max.field_72449_c);
    }

    /** offset(BlockPos) */
    public AxisAlignedBB func_186670_a(BlockPos pos) {
        return this.offset(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public AxisAlignedBB offset(double x, double y, double z) {
        return new AxisAlignedBB(this.field_72340_a + x, this.field_72338_b + y, this.field_72339_c + z,
                this.field_72336_d + x, this.field_72337_e + y, this.field_72334_f + z);
    }

    /** grow(double): every side moved out by the amount */
    public AxisAlignedBB func_186662_g(double amount) {
        return this.grow(amount, amount, amount);
    }

    public AxisAlignedBB grow(double x, double y, double z) {
        return new AxisAlignedBB(this.field_72340_a - x, this.field_72338_b - y, this.field_72339_c - z,
                this.field_72336_d + x, this.field_72337_e + y, this.field_72334_f + z);
    }

    /** union: the smallest box holding both */
    public AxisAlignedBB func_111270_a(AxisAlignedBB other) {
        return new AxisAlignedBB(Math.min(this.field_72340_a, other.field_72340_a), Math.min(this.field_72338_b, other.field_72338_b),
                Math.min(this.field_72339_c, other.field_72339_c), Math.max(this.field_72336_d, other.field_72336_d),
                Math.max(this.field_72337_e, other.field_72337_e), Math.max(this.field_72334_f, other.field_72334_f));
    }

    /** intersects: the open boxes overlap */
    public boolean func_72326_a(AxisAlignedBB other) {
        return this.intersects(other.field_72340_a, other.field_72338_b, other.field_72339_c,
                other.field_72336_d, other.field_72337_e, other.field_72334_f);
    }

    public boolean intersects(double x1, double y1, double z1, double x2, double y2, double z2) {
        return this.field_72340_a < x2 && this.field_72336_d > x1 && this.field_72338_b < y2 && this.field_72337_e > y1
                && this.field_72339_c < z2 && this.field_72334_f > z1;
    }

    public boolean contains(Vec3d vec) {
        return vec.field_72450_a > this.field_72340_a && vec.field_72450_a < this.field_72336_d
                && vec.field_72448_b > this.field_72338_b && vec.field_72448_b < this.field_72337_e
                && vec.field_72449_c > this.field_72339_c && vec.field_72449_c < this.field_72334_f;
    }

    /**
     * The first point where the segment from start to end enters this box, with the face it
     * enters through; null when the segment misses the box.
     */
    @Nullable
    public RayTraceResult calculateIntercept(Vec3d start, Vec3d end) {
        double[] t = {1.0D};
        EnumFacing face = null;
        double dx = end.field_72450_a - start.field_72450_a;
        double dy = end.field_72448_b - start.field_72448_b;
        double dz = end.field_72449_c - start.field_72449_c;
        face = clip(t, face, dx, dy, dz, start, this.field_72340_a, EnumFacing.WEST, 0);
        face = clip(t, face, dx, dy, dz, start, this.field_72336_d, EnumFacing.EAST, 0);
        face = clip(t, face, dx, dy, dz, start, this.field_72338_b, EnumFacing.DOWN, 1);
        face = clip(t, face, dx, dy, dz, start, this.field_72337_e, EnumFacing.UP, 1);
        face = clip(t, face, dx, dy, dz, start, this.field_72339_c, EnumFacing.NORTH, 2);
        face = clip(t, face, dx, dy, dz, start, this.field_72334_f, EnumFacing.SOUTH, 2);
        if (face == null) return null;
        Vec3d hit = new Vec3d(start.field_72450_a + dx * t[0], start.field_72448_b + dy * t[0], start.field_72449_c + dz * t[0]);
        return new RayTraceResult(hit, face);
    }

    // Tests the plane of one face (axis 0 = x, 1 = y, 2 = z) and keeps the nearest hit inside the face.
    private EnumFacing clip(double[] best, EnumFacing bestFace, double dx, double dy, double dz, Vec3d start,
                            double plane, EnumFacing face, int axis) {
        double d = axis == 0 ? dx : axis == 1 ? dy : dz;
        double s = axis == 0 ? start.field_72450_a : axis == 1 ? start.field_72448_b : start.field_72449_c;
        if (d * d < 1.0E-7D) return bestFace;
        double t = (plane - s) / d;
        // A hit exactly at the end point (t of 1) is rejected in this stub, while Minecraft
        // accepts intercepts up to and including the end of the segment.
        if (t < 0.0D || t >= best[0]) return bestFace;
        double x = start.field_72450_a + dx * t;
        double y = start.field_72448_b + dy * t;
        double z = start.field_72449_c + dz * t;
        boolean inside;
        if (axis == 0) {
            inside = y >= this.field_72338_b && y <= this.field_72337_e && z >= this.field_72339_c && z <= this.field_72334_f;
        } else if (axis == 1) {
            inside = x >= this.field_72340_a && x <= this.field_72336_d && z >= this.field_72339_c && z <= this.field_72334_f;
        } else {
            inside = x >= this.field_72340_a && x <= this.field_72336_d && y >= this.field_72338_b && y <= this.field_72337_e;
        }
        if (!inside) return bestFace;
        best[0] = t;
        return face;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AxisAlignedBB)) return false;
        AxisAlignedBB b = (AxisAlignedBB) other;
        return Double.compare(b.field_72340_a, this.field_72340_a) == 0 && Double.compare(b.field_72338_b, this.field_72338_b) == 0
                && Double.compare(b.field_72339_c, this.field_72339_c) == 0 && Double.compare(b.field_72336_d, this.field_72336_d) == 0
                && Double.compare(b.field_72337_e, this.field_72337_e) == 0 && Double.compare(b.field_72334_f, this.field_72334_f) == 0;
    }

    @Override
    public int hashCode() {
        int h = Double.hashCode(this.field_72340_a);
        h = 31 * h + Double.hashCode(this.field_72338_b);
        h = 31 * h + Double.hashCode(this.field_72339_c);
        h = 31 * h + Double.hashCode(this.field_72336_d);
        h = 31 * h + Double.hashCode(this.field_72337_e);
        return 31 * h + Double.hashCode(this.field_72334_f);
    }

    @Override
    public String toString() {
        return "box[" + this.field_72340_a + ", " + this.field_72338_b + ", " + this.field_72339_c + " -> "
                + this.field_72336_d + ", " + this.field_72337_e + ", " + this.field_72334_f + "]";
    }
}
