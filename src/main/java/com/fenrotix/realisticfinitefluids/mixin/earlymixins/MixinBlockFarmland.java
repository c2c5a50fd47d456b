/*
 * Takes over the farmland tick when finite water consumption is enabled, so that hydration uses up
 * levels from a real nearby water block. The head injection reads the moisture, rain on the block
 * above, the Forge water ticket and the closest water in the scan box. It then rehydrates, takes
 * an occasional extra drink, dries one step or reverts the block, and cancels the rest of the
 * vanilla method.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockFarmland;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.FarmlandWaterManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockFarmland.class)
public abstract class MixinBlockFarmland {

    @Shadow(remap = false)
    protected abstract boolean func_176529_d(World worldIn, BlockPos pos);

    @Shadow(remap = false)
    protected static void func_190970_b(World worldIn, BlockPos pos) {
        throw new AssertionError();
    }

    @Inject(
            method = "func_180650_b",
            at = @At(value = "HEAD"),
            cancellable = true,
            remap = false
    )
    private void updateTick(World world, BlockPos pos, IBlockState state, Random rand, CallbackInfo info) {
        // With the option off it returns before the cancel, so the vanilla method runs unchanged.
        if (!FiniteFluidLogic.farmlandConsumesWater) {
            return;
        }

        int moisture = state.func_177229_b(BlockFarmland.field_176531_a);
        boolean isRainingOnFarmland = world.func_175727_C(pos.func_177984_a());
        boolean hasWaterTicket = FarmlandWaterManager.hasBlockWaterTicket(world, pos);
        BlockPos nearbyWaterPos = findNearestWater(world, pos);
        boolean hasWater = nearbyWaterPos != null || hasWaterTicket;

        if (hasWater || isRainingOnFarmland) {
            if (moisture < 7) {
                // Rain and tickets rehydrate for free. Here neither applies, so hasWater implies
                // that a water position was found and pays the farmlandLevelsPerHydration levels.
                if (!isRainingOnFarmland && !hasWaterTicket) {
                    drainWaterLevels(world, nearbyWaterPos, FiniteFluidLogic.farmlandLevelsPerHydration);
                }
                world.func_180501_a(pos, state.func_177226_a(BlockFarmland.field_176531_a, 7), 2);
            } else if (FiniteFluidLogic.farmlandDrinkChance > 0.0F
                    && !isRainingOnFarmland
                    && !hasWaterTicket
                    && func_176529_d(world, pos)
                    && rand.nextFloat() < FiniteFluidLogic.farmlandDrinkChance) {
                // Farmland already at moisture 7 drinks one level with probability
                // farmlandDrinkChance, so 0.1 drains about once every ten ticks. This happens only
                // when func_176529_d also holds.
                drainWaterLevels(world, nearbyWaterPos, 1);
            }
        } else if (moisture > 0) {
            // Without water or rain, moisture drops one step per tick, for example 3 becomes 2.
            world.func_180501_a(pos, state.func_177226_a(BlockFarmland.field_176531_a, moisture - 1), 2);
        } else if (!func_176529_d(world, pos)) {
            func_190970_b(world, pos);
        }

        // Every path past the config check reaches this cancel, so the vanilla body never runs
        // alongside this logic.
        info.cancel();
    }

    /**
     * Scans offsets from -4 to +4 horizontally and 0 to +1 vertically, and returns the water
     * position with the smallest squared distance, or null if none is found. The strict comparison
     * keeps the first of any tied candidates.
     */
    private static BlockPos findNearestWater(World world, BlockPos farmlandPos) {
        BlockPos nearestWaterPos = null;
        double nearestDistanceSquared = Double.MAX_VALUE;

        for (BlockPos.MutableBlockPos candidatePos : BlockPos.func_177975_b(
                farmlandPos.func_177982_a(-4, 0, -4),
                farmlandPos.func_177982_a(4, 1, 4))) {
            Block fluidBlock = RealisticFiniteFluidFunctions.getBlock(world, candidatePos, null);
            // The material test uses the block's default state, not the state actually at the
            // position.
            if (fluidBlock.func_176223_P().func_185904_a() != Material.field_151586_h) {
                continue;
            }

            double distanceSquared = candidatePos.func_177951_i(farmlandPos);
            if (distanceSquared < nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                // The loop variable is a MutableBlockPos, so func_185334_h is applied before
                // keeping it rather than storing the loop object itself.
                nearestWaterPos = candidatePos.func_185334_h();
            }
        }

        return nearestWaterPos;
    }

    /**
     * Lowers the fluid at waterPos by levelsToDrain conceptual levels. A null position or a
     * non-positive amount does nothing, and readings outside 0..8 are left alone. Example: level 3
     * minus 2 leaves 1, which is written back, while level 1 minus 2 gives -1 and the block
     * becomes air.
     */
    private static void drainWaterLevels(World world, BlockPos waterPos, int levelsToDrain) {
        if (waterPos == null || levelsToDrain <= 0) {
            return;
        }

        int currentLevel = RealisticFiniteFluidFunctions.getConceptualVolume(world, waterPos, null);
        if (currentLevel < 0 || currentLevel > 8) {
            return;
        }

        int remainingLevel = currentLevel - levelsToDrain;
        if (remainingLevel < 1) {
            RealisticFiniteFluidFunctions.setBlockToAir(world, waterPos);
            return;
        }

        // setConceptualVolume only builds the new state, and the following setBlockState call
        // places it.
        IBlockState drainedState = RealisticFiniteFluidFunctions.setConceptualVolume(world, waterPos, null, remainingLevel);
        RealisticFiniteFluidFunctions.setBlockState(world, waterPos, drainedState);
    }
}
