/*
 * Cancels ore-vein style generation of falling blocks near fluid. Before WorldGenMinable places
 * anything, the configured block is checked. If it is a BlockFalling and OceanSealer finds seal
 * fluid within the given range of the start position, the generate call returns false without
 * placing blocks.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins.barriers;

import com.fenrotix.realisticfinitefluids.features.OceanSealer;

import java.util.Random;

import net.minecraft.block.BlockFalling;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.gen.feature.WorldGenMinable;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(WorldGenMinable.class)
public class MixinWorldGenMinable {

    @Shadow @Final private IBlockState field_175920_a;


    @Inject(method = "func_180709_b", at = @At("HEAD"), cancellable = true, remap = true)
    private void cancelIfNearFluid(World worldIn, Random rand, BlockPos position, CallbackInfoReturnable<Boolean> cir) {
        // Veins of any non-falling block skip the check and generate as usual.
        if (!(field_175920_a.func_177230_c() instanceof BlockFalling)) {
            return;
        }

        // The 10 and 4 are passed to isNearSealFluid unchanged. Setting the return value cancels
        // the method, so the vein is skipped entirely.
        if (OceanSealer.isNearSealFluid(worldIn, position, 10, 4)) {
            cir.setReturnValue(false);
        }
    }
}
