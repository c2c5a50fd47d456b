// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.BlockPos: an integer block position with
// offsets, a 64-bit packed form, box iteration and a mutable variant.
package net.minecraft.util.math;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

public class BlockPos extends Vec3i {
    public static final BlockPos ORIGIN = new BlockPos(0, 0, 0);

    // Packed layout: 26 bits x, 12 bits y, 26 bits z (x highest).
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final int Y_SHIFT = XZ_BITS;
    private static final int X_SHIFT = XZ_BITS + Y_BITS;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(double x, double y, double z) {
        super(x, y, z);
    }

    public BlockPos(Entity entity) {
        this(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v);
    }

    public BlockPos(Vec3d vec) {
        this(vec.field_72450_a, vec.field_72448_b, vec.field_72449_c);
    }

    public BlockPos(Vec3i vec) {
        this(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
    }

    /** add */
    public BlockPos func_177982_a(int dx, int dy, int dz) {
        if (dx == 0 && dy == 0 && dz == 0) return this;
        return new BlockPos(this.func_177958_n() + dx, this.func_177956_o() + dy, this.func_177952_p() + dz);
    }

    public BlockPos add(Vec3i vec) {
        return this.func_177982_a(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
    }

    /** up */
    public BlockPos func_177984_a() {
        return this.func_177981_b(1);
    }

    /** up(n) */
    public BlockPos func_177981_b(int n) {
        return this.offset(EnumFacing.UP, n);
    }

    /** down */
    public BlockPos func_177977_b() {
        return this.func_177979_c(1);
    }

    /** down(n) */
    public BlockPos func_177979_c(int n) {
        return this.offset(EnumFacing.DOWN, n);
    }

    public BlockPos north() {
        return this.func_177972_a(EnumFacing.NORTH);
    }

    public BlockPos south() {
        return this.func_177972_a(EnumFacing.SOUTH);
    }

    public BlockPos west() {
        return this.func_177972_a(EnumFacing.WEST);
    }

    public BlockPos east() {
        return this.func_177972_a(EnumFacing.EAST);
    }

    /** offset by one */
    public BlockPos func_177972_a(EnumFacing facing) {
        return this.offset(facing, 1);
    }

    /** offset by n steps */
    public BlockPos offset(EnumFacing facing, int n) {
        if (n == 0) return this;
        return new BlockPos(this.func_177958_n() + facing.func_82601_c() * n,
                this.func_177956_o() + facing.func_96559_d() * n,
                this.func_177952_p() + facing.func_82599_e() * n);
    }

    /** toImmutable */
    public BlockPos func_185334_h() {
        return this;
    }

    /** toLong */
    public long func_177986_g() {
        return ((long) this.func_177958_n() & XZ_MASK) << X_SHIFT
                | ((long) this.func_177956_o() & Y_MASK) << Y_SHIFT
                | ((long) this.func_177952_p() & XZ_MASK);
    }

    /** fromLong */
    public static BlockPos func_177969_a(long packed) {
        int x = (int) (packed << (64 - X_SHIFT - XZ_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_SHIFT - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** every position in the box spanned by two corners (inclusive) */
    public static Iterable<BlockPos> func_177980_a(BlockPos from, BlockPos to) {
        return func_191531_b(Math.min(from.func_177958_n(), to.func_177958_n()),
                Math.min(from.func_177956_o(), to.func_177956_o()),
                Math.min(from.func_177952_p(), to.func_177952_p()),
                Math.max(from.func_177958_n(), to.func_177958_n()),
                Math.max(from.func_177956_o(), to.func_177956_o()),
                Math.max(from.func_177952_p(), to.func_177952_p()));
    }

    /** every position in the box given by its minimum and maximum corner (inclusive), x fastest */
    public static Iterable<BlockPos> func_191531_b(int x1, int y1, int z1, int x2, int y2, int z2) {
        // The whole box is built into a list before anything is returned, while Minecraft's
        // getAllInBox yields positions lazily. The order also differs: here z changes before y,
        // whereas Minecraft steps x, then y, then z. For example, the box from (0,0,0) to (1,1,1)
        // gives (0,0,1) as its third position here but (0,1,0) in Minecraft.
        List<BlockPos> list = new ArrayList<BlockPos>();
        for (int y = y1; y <= y2; y++) {
            for (int z = z1; z <= z2; z++) {
                for (int x = x1; x <= x2; x++) {
                    list.add(new BlockPos(x, y, z));
                }
            }
        }
        return list;
    }

    /** like func_177980_a, but yields one mutable position that moves through the box */
    public static Iterable<BlockPos.MutableBlockPos> func_177975_b(BlockPos from, BlockPos to) {
        final int minX = Math.min(from.func_177958_n(), to.func_177958_n());
        final int minY = Math.min(from.func_177956_o(), to.func_177956_o());
        final int minZ = Math.min(from.func_177952_p(), to.func_177952_p());
        final int maxX = Math.max(from.func_177958_n(), to.func_177958_n());
        final int maxY = Math.max(from.func_177956_o(), to.func_177956_o());
        final int maxZ = Math.max(from.func_177952_p(), to.func_177952_p());
        return () -> new java.util.Iterator<BlockPos.MutableBlockPos>() {
            private final MutableBlockPos cursor = new MutableBlockPos();
            private int x = minX;
            private int y = minY;
            private int z = minZ;

            @Override
            public boolean hasNext() {
                return y <= maxY;
            }

            @Override
            public BlockPos.MutableBlockPos next() {
                if (!hasNext()) throw new java.util.NoSuchElementException();
                cursor.func_181079_c(x, y, z);
                // This wraps x into z and z into y, so the cursor moves along z before y, unlike
                // Minecraft's mutable box iterator, which wraps x into y and y into z.
                if (++x > maxX) {
                    x = minX;
                    if (++z > maxZ) {
                        z = minZ;
                        ++y;
                    }
                }
                return cursor;
            }
        };
    }

    /** A block position whose coordinates can be changed in place. */
    public static class MutableBlockPos extends BlockPos {
        protected int x;
        protected int y;
        protected int z;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(BlockPos pos) {
            this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        }

        public MutableBlockPos(Vec3i pos) {
            this(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        }

        public MutableBlockPos(int x, int y, int z) {
            super(0, 0, 0);
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public int func_177958_n() {
            return this.x;
        }

        @Override
        public int func_177956_o() {
            return this.y;
        }

        @Override
        public int func_177952_p() {
            return this.z;
        }

        @Override
        public BlockPos func_177982_a(int dx, int dy, int dz) {
            return new BlockPos(this.x + dx, this.y + dy, this.z + dz);
        }

        @Override
        public BlockPos offset(EnumFacing facing, int n) {
            return new BlockPos(this.x + facing.func_82601_c() * n, this.y + facing.func_96559_d() * n,
                    this.z + facing.func_82599_e() * n);
        }

        /** setPos(int, int, int) */
        public BlockPos.MutableBlockPos func_181079_c(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** setPos(double, double, double), flooring each coordinate */
        public BlockPos.MutableBlockPos func_189532_c(double x, double y, double z) {
            return this.func_181079_c(MathHelper.func_76128_c(x), MathHelper.func_76128_c(y), MathHelper.func_76128_c(z));
        }

        public BlockPos.MutableBlockPos setPos(Vec3i vec) {
            return this.func_181079_c(vec.func_177958_n(), vec.func_177956_o(), vec.func_177952_p());
        }

        /** moves this position one step toward the facing */
        public BlockPos.MutableBlockPos move(EnumFacing facing) {
            return this.func_181079_c(this.x + facing.func_82601_c(), this.y + facing.func_96559_d(),
                    this.z + facing.func_82599_e());
        }

        /** setY */
        public void func_185336_p(int y) {
            this.y = y;
        }

        @Override
        public BlockPos func_185334_h() {
            return new BlockPos(this.x, this.y, this.z);
        }
    }
}
