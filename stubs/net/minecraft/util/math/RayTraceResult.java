// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.RayTraceResult: what a ray hit (block, entity or nothing).
package net.minecraft.util.math;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.util.EnumFacing;

public class RayTraceResult {
    /** typeOfHit */
    public RayTraceResult.Type field_72313_a;
    /** sideHit */
    public EnumFacing field_178784_b;
    /** hitVec */
    public Vec3d field_72307_f;
    public Entity entityHit;
    private BlockPos blockPos;

    public RayTraceResult(Vec3d hitVec, EnumFacing side, BlockPos pos) {
        this(RayTraceResult.Type.BLOCK, hitVec, side, pos);
    }

    public RayTraceResult(Vec3d hitVec, EnumFacing side) {
        this(RayTraceResult.Type.BLOCK, hitVec, side, BlockPos.ORIGIN);
    }

    public RayTraceResult(Entity entity, Vec3d hitVec) {
        this.field_72313_a = RayTraceResult.Type.ENTITY;
        this.entityHit = entity;
        this.field_72307_f = hitVec;
    }

    public RayTraceResult(RayTraceResult.Type type, Vec3d hitVec, @Nullable EnumFacing side, BlockPos pos) {
        this.field_72313_a = type;
        this.blockPos = pos;
        this.field_178784_b = side;
        this.field_72307_f = hitVec;
    }

    /** getBlockPos */
    public BlockPos func_178782_a() {
        return this.blockPos;
    }

    @Override
    public String toString() {
        return "HitResult{type=" + this.field_72313_a + ", blockpos=" + this.blockPos + ", f=" + this.field_178784_b
                + ", pos=" + this.field_72307_f + ", entity=" + this.entityHit + '}';
    }

    public static enum Type {
        MISS,
        BLOCK,
        ENTITY;
    }
}
