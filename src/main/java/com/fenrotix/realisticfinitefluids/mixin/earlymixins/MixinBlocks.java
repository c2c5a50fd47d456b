package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import com.fenrotix.realisticfinitefluids.init.ModBlocks;

import net.minecraft.block.BlockDynamicLiquid;
import net.minecraft.block.BlockStaticLiquid;
import net.minecraft.init.Blocks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Retargets the vanilla block constants, so code that reads Blocks.LAVA or Blocks.WATER after
 * class init gets the mod's blocks. The still and flowing classes are siblings, so each constant
 * takes the mod's block only when the block is of the constant's class, and else keeps its own.
 */
@Mixin(Blocks.class)
public class MixinBlocks {

    @Shadow
    @Mutable
    @Final
    public static BlockStaticLiquid LAVA;
    @Shadow
    @Mutable
    @Final
    public static BlockDynamicLiquid FLOWING_LAVA;

    @Shadow
    @Mutable
    @Final
    public static BlockStaticLiquid WATER;
    @Shadow
    @Mutable
    @Final
    public static BlockDynamicLiquid FLOWING_WATER;

    /**
     * Runs at the end of the static initializer, after vanilla has filled the fields, so this
     * assignment is the last one.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void replaceLava(CallbackInfo ci) {

        LAVA = ModBlocks.INFINITE_LAVA_SOURCE instanceof BlockStaticLiquid ? (BlockStaticLiquid) ModBlocks.INFINITE_LAVA_SOURCE : LAVA;
        FLOWING_LAVA = ModBlocks.INFINITE_LAVA_SOURCE instanceof BlockDynamicLiquid ? (BlockDynamicLiquid) ModBlocks.INFINITE_LAVA_SOURCE : FLOWING_LAVA;
    }

    /**
     * Touches only the water fields, so running order against replaceLava does not matter.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void replaceWater(CallbackInfo ci) {

        WATER = ModBlocks.INFINITE_WATER_SOURCE instanceof BlockStaticLiquid ? (BlockStaticLiquid) ModBlocks.INFINITE_WATER_SOURCE : WATER;
        FLOWING_WATER = ModBlocks.INFINITE_WATER_SOURCE instanceof BlockDynamicLiquid ? (BlockDynamicLiquid) ModBlocks.INFINITE_WATER_SOURCE : FLOWING_WATER;
    }
}
