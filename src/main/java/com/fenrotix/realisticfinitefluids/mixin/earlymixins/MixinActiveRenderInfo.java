/*
 * Replaces the camera block-state lookup so that a partly filled finite fluid counts only up to
 * its fill height. The viewpoint from func_178806_a is floored to a block position. If that
 * block's material passes func_76224_d and is not gaseous, the viewpoint's y is compared with the
 * fluid surface, and above it the lookup moves one block up. getStateAtViewpoint then picks the
 * final state from whichever block and state were chosen.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.ActiveRenderInfo;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

@Mixin(ActiveRenderInfo.class)
public class MixinActiveRenderInfo {

    /**
     * Resolves the block state at the camera, treating a finite fluid as only as
     * high as its effective fill: above that height the block above is used.
     */
    @Overwrite(remap = false)
    public static IBlockState func_186703_a(World worldIn, Entity entityIn, float partialTicks) {
        Vec3d viewpoint = ActiveRenderInfo.func_178806_a(entityIn, partialTicks);
        BlockPos viewpointPos = new BlockPos(viewpoint);
        IBlockState viewpointState = RealisticFiniteFluidFunctions.getBlockState(worldIn, viewpointPos);
        Block viewpointBlock = RealisticFiniteFluidFunctions.getBlock(worldIn, viewpointPos, viewpointState);

        if (viewpointState.func_185904_a().func_76224_d()
                && !RealisticFiniteFluidFunctions.isGaseousFluidBlock(viewpointBlock)) {
            // Liquids that do not implement IRealisticFiniteFluid count as full blocks with height
            // 1.0, so a viewpoint inside them never moves up.
            double fluidHeight = viewpointBlock instanceof IRealisticFiniteFluid
                    ? RealisticFiniteFluidFunctions.getEffectiveFluidHeight(worldIn, viewpointPos, viewpointState)
                    : 1.0;

            // Example: a fluid at y 63 with effective height 0.5 gives a threshold of 63.5, so a
            // viewpoint at y 63.7 moves to y 64 and one at 63.2 stays.
            if (viewpoint.field_72448_b >= viewpointPos.func_177956_o() + fluidHeight) {
                viewpointPos = viewpointPos.func_177984_a();
                // State and block are read again together so that the final call gets a matching
                // pair for the new position.
                viewpointState = RealisticFiniteFluidFunctions.getBlockState(worldIn, viewpointPos);
                viewpointBlock = RealisticFiniteFluidFunctions.getBlock(worldIn, viewpointPos, viewpointState);
            }
        }

        return viewpointBlock.getStateAtViewpoint(viewpointState, worldIn, viewpointPos, viewpoint);
    }
}
