// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.Vec3d: an immutable double vector.
package net.minecraft.util.math;

public class Vec3d {
    /** ZERO */
    public static final Vec3d field_186680_a = new Vec3d(0.0D, 0.0D, 0.0D);

    /** x */
    public final double field_72450_a;
    /** y */
    public final double field_72448_b;
    /** z */
    public final double field_72449_c;

    public Vec3d(double x, double y, double z) {
        // Negative zero is folded into zero, so equal vectors compare equal.
        this.field_72450_a = x == -0.0D ? 0.0D : x;
        this.field_72448_b = y == -0.0D ? 0.0D : y;
        this.field_72449_c = z == -0.0D ? 0.0D : z;
    }

    public Vec3d(Vec3i vec) {
        this(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
    }

    /** subtract(Vec3d): this minus other */
    public Vec3d func_178788_d(Vec3d other) {
        return this.func_178786_a(other.field_72450_a, other.field_72448_b, other.field_72449_c);
    }

    /** subtract(x, y, z) */
    public Vec3d func_178786_a(double x, double y, double z) {
        return this.addVector(-x, -y, -z);
    }

    /** add(Vec3d) */
    public Vec3d func_178787_e(Vec3d other) {
        return this.addVector(other.field_72450_a, other.field_72448_b, other.field_72449_c);
    }

    public Vec3d addVector(double x, double y, double z) {
        return new Vec3d(this.field_72450_a + x, this.field_72448_b + y, this.field_72449_c + z);
    }

    /** scale */
    public Vec3d func_186678_a(double factor) {
        return new Vec3d(this.field_72450_a * factor, this.field_72448_b * factor, this.field_72449_c * factor);
    }

    /** dotProduct */
    public double func_72430_b(Vec3d other) {
        return this.field_72450_a * other.field_72450_a + this.field_72448_b * other.field_72448_b
                + this.field_72449_c * other.field_72449_c;
    }

    /** crossProduct */
    public Vec3d func_72431_c(Vec3d other) {
        return new Vec3d(this.field_72448_b * other.field_72449_c - this.field_72449_c * other.field_72448_b,
                this.field_72449_c * other.field_72450_a - this.field_72450_a * other.field_72449_c,
                this.field_72450_a * other.field_72448_b - this.field_72448_b * other.field_72450_a);
    }

    /** normalize: the unit vector, or zero for a (near) zero vector */
    public Vec3d func_72432_b() {
        double length = this.func_72433_c();
        return length < 1.0E-4D ? field_186680_a
                : new Vec3d(this.field_72450_a / length, this.field_72448_b / length, this.field_72449_c / length);
    }

    /** length */
    public double func_72433_c() {
        return Math.sqrt(this.func_189985_c());
    }

    /** lengthSquared */
    public double func_189985_c() {
        return this.field_72450_a * this.field_72450_a + this.field_72448_b * this.field_72448_b
                + this.field_72449_c * this.field_72449_c;
    }

    /** squareDistanceTo(x, y, z) */
    public double func_186679_c(double x, double y, double z) {
        double dx = x - this.field_72450_a;
        double dy = y - this.field_72448_b;
        double dz = z - this.field_72449_c;
        return dx * dx + dy * dy + dz * dz;
    }

    public double squareDistanceTo(Vec3d other) {
        return this.func_186679_c(other.field_72450_a, other.field_72448_b, other.field_72449_c);
    }

    public double distanceTo(Vec3d other) {
        return Math.sqrt(this.squareDistanceTo(other));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Vec3d)) return false;
        Vec3d v = (Vec3d) other;
        return Double.compare(v.field_72450_a, this.field_72450_a) == 0
                && Double.compare(v.field_72448_b, this.field_72448_b) == 0
                && Double.compare(v.field_72449_c, this.field_72449_c) == 0;
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(this.field_72450_a);
        int h = (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.field_72448_b);
        h = 31 * h + (int) (bits ^ bits >>> 32);
        bits = Double.doubleToLongBits(this.field_72449_c);
        return 31 * h + (int) (bits ^ bits >>> 32);
    }

    @Override
    public String toString() {
        return "(" + this.field_72450_a + ", " + this.field_72448_b + ", " + this.field_72449_c + ")";
    }
}
