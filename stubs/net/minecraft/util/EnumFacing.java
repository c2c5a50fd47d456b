// Stand-in for Minecraft 1.12.2's net.minecraft.util.EnumFacing: the six block faces with their axis,
// direction, opposite, horizontal index and unit offsets.
package net.minecraft.util;

import java.util.Iterator;
import java.util.Random;

import javax.annotation.Nullable;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterators;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3i;

/**
 * The six faces and their lookups match Minecraft's enum in behaviour, but this stub lacks some of
 * its members, such as rotateAround, getHorizontalAngle and getFacingFromVector, so code that
 * calls them will not compile against it.
 */
public enum EnumFacing implements IStringSerializable {
    DOWN(0, 1, -1, "down", EnumFacing.AxisDirection.NEGATIVE, EnumFacing.Axis.Y, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, "up", EnumFacing.AxisDirection.POSITIVE, EnumFacing.Axis.Y, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, "north", EnumFacing.AxisDirection.NEGATIVE, EnumFacing.Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, "south", EnumFacing.AxisDirection.POSITIVE, EnumFacing.Axis.Z, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, "west", EnumFacing.AxisDirection.NEGATIVE, EnumFacing.Axis.X, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, "east", EnumFacing.AxisDirection.POSITIVE, EnumFacing.Axis.X, new Vec3i(1, 0, 0));

    /** VALUES, in index order */
    public static final EnumFacing[] field_82609_l = new EnumFacing[6];
    /** HORIZONTALS, in horizontal-index order (south, west, north, east) */
    public static final EnumFacing[] field_176754_o = new EnumFacing[4];

    private final int index;
    private final int opposite;
    private final int horizontalIndex;
    private final String name;
    private final EnumFacing.Axis axis;
    private final EnumFacing.AxisDirection axisDirection;
    private final Vec3i directionVec;

    EnumFacing(int index, int opposite, int horizontalIndex, String name, EnumFacing.AxisDirection axisDirection,
               EnumFacing.Axis axis, Vec3i directionVec) {
        this.index = index;
        this.opposite = opposite;
        this.horizontalIndex = horizontalIndex;
        this.name = name;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.directionVec = directionVec;
    }

    /** getIndex */
    public int func_176745_a() {
        return this.index;
    }

    /** getHorizontalIndex: 0..3 for horizontal faces, -1 for up and down */
    public int func_176736_b() {
        return this.horizontalIndex;
    }

    /** getAxisDirection */
    public EnumFacing.AxisDirection func_176743_c() {
        return this.axisDirection;
    }

    /** getOpposite */
    public EnumFacing func_176734_d() {
        return field_82609_l[this.opposite];
    }

    /** rotateY: the next horizontal face clockwise seen from above */
    public EnumFacing rotateY() {
        switch (this) {
            case NORTH: return EAST;
            case EAST: return SOUTH;
            case SOUTH: return WEST;
            case WEST: return NORTH;
            default: throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        }
    }

    /** rotateYCCW */
    public EnumFacing rotateYCCW() {
        switch (this) {
            case NORTH: return WEST;
            case EAST: return NORTH;
            case SOUTH: return EAST;
            case WEST: return SOUTH;
            default: throw new IllegalStateException("Unable to get CCW facing of " + this);
        }
    }

    /** getFrontOffsetX */
    public int func_82601_c() {
        return this.axis == EnumFacing.Axis.X ? this.axisDirection.getOffset() : 0;
    }

    /** getFrontOffsetY */
    public int func_96559_d() {
        return this.axis == EnumFacing.Axis.Y ? this.axisDirection.getOffset() : 0;
    }

    /** getFrontOffsetZ */
    public int func_82599_e() {
        return this.axis == EnumFacing.Axis.Z ? this.axisDirection.getOffset() : 0;
    }

    /** getAxis */
    public EnumFacing.Axis func_176740_k() {
        return this.axis;
    }

    /** getDirectionVec */
    public Vec3i func_176730_m() {
        return this.directionVec;
    }

    /** getName */
    @Override
    public String func_176610_l() {
        return this.name;
    }

    @Nullable
    public static EnumFacing byName(@Nullable String name) {
        if (name == null) return null;
        for (EnumFacing facing : values()) {
            if (facing.name.equals(name.toLowerCase(java.util.Locale.ROOT))) return facing;
        }
        return null;
    }

    /** getFront: the face with index |i mod 6| */
    public static EnumFacing func_82600_a(int index) {
        return field_82609_l[Math.abs(index % field_82609_l.length)];
    }

    /** getHorizontal: the horizontal face with horizontal index |i mod 4| */
    public static EnumFacing func_176731_b(int horizontalIndex) {
        return field_176754_o[Math.abs(horizontalIndex % field_176754_o.length)];
    }

    /** The horizontal face a yaw angle (degrees, 0 = south, 90 = west) points to. */
    public static EnumFacing fromAngle(double angle) {
        return func_176731_b(MathHelper.func_76128_c(angle / 90.0D + 0.5D) & 3);
    }

    /** random */
    public static EnumFacing func_176741_a(Random rand) {
        return values()[rand.nextInt(values().length)];
    }

    public static EnumFacing getFacingFromAxis(EnumFacing.AxisDirection direction, EnumFacing.Axis axis) {
        for (EnumFacing facing : values()) {
            if (facing.axisDirection == direction && facing.axis == axis) return facing;
        }
        throw new IllegalArgumentException("No such direction: " + direction + " " + axis);
    }

    /**
     * getDirectionFromEntityLiving: the face of the block at pos that looks toward the entity.
     * An entity standing close above or below the block gets up or down; otherwise the face
     * opposite to the entity's horizontal facing.
     */
    public static EnumFacing func_190914_a(BlockPos pos, EntityLivingBase placer) {
        if (Math.abs(placer.field_70165_t - (pos.func_177958_n() + 0.5D)) < 2.0D
                && Math.abs(placer.field_70161_v - (pos.func_177952_p() + 0.5D)) < 2.0D) {
            double eyes = placer.field_70163_u + placer.func_70047_e();
            if (eyes - pos.func_177956_o() > 2.0D) return UP;
            if (pos.func_177956_o() - eyes > 0.0D) return DOWN;
        }
        return placer.func_174811_aO().func_176734_d();
    }

    @Override
    public String toString() {
        return this.name;
    }

    static {
        for (EnumFacing facing : values()) {
            field_82609_l[facing.index] = facing;
            if (facing.axis.isHorizontal()) {
                field_176754_o[facing.horizontalIndex] = facing;
            }
        }
    }

    public static enum Axis implements Predicate<EnumFacing>, IStringSerializable {
        X("x", EnumFacing.Plane.HORIZONTAL),
        Y("y", EnumFacing.Plane.VERTICAL),
        Z("z", EnumFacing.Plane.HORIZONTAL);

        private final String name;
        private final EnumFacing.Plane plane;

        Axis(String name, EnumFacing.Plane plane) {
            this.name = name;
            this.plane = plane;
        }

        public boolean isVertical() {
            return this.plane == EnumFacing.Plane.VERTICAL;
        }

        public boolean isHorizontal() {
            return this.plane == EnumFacing.Plane.HORIZONTAL;
        }

        public EnumFacing.Plane getPlane() {
            return this.plane;
        }

        @Override
        public boolean apply(@Nullable EnumFacing facing) {
            return facing != null && facing.func_176740_k() == this;
        }

        @Override
        public String func_176610_l() {
            return this.name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }

    public static enum AxisDirection {
        POSITIVE(1),
        NEGATIVE(-1);

        private final int offset;

        AxisDirection(int offset) {
            this.offset = offset;
        }

        public int getOffset() {
            return this.offset;
        }
    }

    public static enum Plane implements Predicate<EnumFacing>, Iterable<EnumFacing> {
        HORIZONTAL,
        VERTICAL;

        public EnumFacing[] facings() {
            switch (this) {
                case HORIZONTAL:
                    return new EnumFacing[]{EnumFacing.NORTH, EnumFacing.EAST, EnumFacing.SOUTH, EnumFacing.WEST};
                case VERTICAL:
                    return new EnumFacing[]{EnumFacing.UP, EnumFacing.DOWN};
                default:
                    throw new IllegalStateException("unknown plane " + this);
            }
        }

        public EnumFacing random(Random rand) {
            EnumFacing[] facings = this.facings();
            return facings[rand.nextInt(facings.length)];
        }

        @Override
        public boolean apply(@Nullable EnumFacing facing) {
            return facing != null && facing.func_176740_k().getPlane() == this;
        }

        @Override
        public Iterator<EnumFacing> iterator() {
            return Iterators.forArray(this.facings());
        }
    }
}
