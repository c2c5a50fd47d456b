/*
 * Mixin on the vanilla magma block that replaces one of its methods with an empty body, so that
 * magma does nothing whenever that method is called.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins;

import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockMagma;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Extends Block, magma's own superclass, so the overwriting method's signature lines up with the
 * method magma overrides.
 */
@Mixin(BlockMagma.class)
public class MixinBlockMagma extends Block {

    /**
     * Present only so the class compiles, because Block has no no-argument constructor.
     */
    public MixinBlockMagma(Material materialIn) {
        super(materialIn);
    }

    // Replaces magma's scheduled update tick with a no-op
    @Overwrite(remap = false)
    public void func_180650_b(World worldIn, BlockPos pos, IBlockState state, Random rand)
    {
    }

}
