/*
 * Narrows the water query used for entity water movement in func_70072_I. A query for the water
 * material first requires the entity box to overlap a non-gaseous finite fluid below its effective
 * fill height. rff$intersectsLiquid walks every block position the box touches, builds a box for
 * each finite fluid sized to that fluid's height, and stops at the first overlap. Other materials,
 * and water queries that find an overlap, still go to the original World method.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraftforge.fluids.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Makes water movement apply only when the entity's box actually intersects a
 * non-gaseous finite fluid up to its effective fill height.
 */
@Mixin(Entity.class)
public abstract class MixinEntity {

    @Redirect(
            method = "func_70072_I",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/World;func_72918_a(Lnet/minecraft/util/math/AxisAlignedBB;Lnet/minecraft/block/material/Material;Lnet/minecraft/entity/Entity;)Z"
            )
    )
    private boolean rff$ignoreGasInWaterMovement(World world, AxisAlignedBB boundingBox, Material material, Entity entity) {
        // Once an overlap is found the original query still decides the result. A miss returns
        // false before the world is queried at all.
        if (material == Material.field_151586_h && !rff$intersectsLiquid(world, boundingBox)) {
            return false; // No finite liquid in the box: no water movement.
        }
        // Otherwise fall back to vanilla.
        return world.func_72918_a(boundingBox, material, entity);
    }

    @Unique
    private static boolean rff$intersectsLiquid(World world, AxisAlignedBB bb) {
        // Check every block the box covers for a non-gaseous finite fluid it intersects.
        int minX = MathHelper.func_76128_c(bb.field_72340_a);
        // Flooring both ends includes every block the box reaches. A box ending exactly on a block
        // boundary adds one more layer of positions to check.
        int maxX = MathHelper.func_76128_c(bb.field_72336_d);
        int minY = MathHelper.func_76128_c(bb.field_72338_b);
        int maxY = MathHelper.func_76128_c(bb.field_72337_e);
        int minZ = MathHelper.func_76128_c(bb.field_72339_c);
        int maxZ = MathHelper.func_76128_c(bb.field_72334_f);

        for (BlockPos pos : BlockPos.func_191531_b(minX, minY, minZ, maxX, maxY, maxZ)) {
            // Positions that fail func_175667_e are skipped instead of read.
            if (!world.func_175667_e(pos)) {
                continue;
            }

            IBlockState state = world.func_180495_p(pos);
            Block block = state.func_177230_c();
            // Water blocks that do not implement IRealisticFiniteFluid are skipped too, so only
            // finite fluids can make the water query succeed.
            if (!(block instanceof IRealisticFiniteFluid)) {
                continue;
            }

            Fluid fluid = ((IRealisticFiniteFluid) block).getFluid();
            // Finite blocks with no fluid, or with a gaseous one, never count, so standing in a
            // gas gives no water movement.
            if (fluid == null || fluid.isGaseous()) {
                continue;
            }

            double height = RealisticFiniteFluidFunctions.getEffectiveFluidHeight(world, pos, state);
            // Example: a fill height of 0.25 at y 60 gives a fluid box from y 60 to 60.25, so an
            // entity box starting at y 60.3 does not overlap it.
            AxisAlignedBB fluidBox = new AxisAlignedBB(
                    pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
                    pos.func_177958_n() + 1.0, pos.func_177956_o() + height, pos.func_177952_p() + 1.0
            );

            if (bb.func_72326_a(fluidBox)) {
                return true;
            }
        }

        return false;
    }
}
