// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockDynamicLiquid: the flowing water or lava
// block. It schedules an update when placed; the vanilla spreading itself is not modelled here
// (the mod replaces the update tick).
package net.minecraft.block;

import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockDynamicLiquid extends BlockLiquid {
    public BlockDynamicLiquid(Material material) {
        super(material);
    }

    /** onBlockAdded: schedules the first update */
    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        world.func_175684_a(pos, this, this.func_149738_a(world));
    }

    /** updateTick: without spreading, a flowing block settles into the still variant with its level */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        BlockStaticLiquid still = getStaticBlock(this.field_149764_J);
        world.func_180501_a(pos, still.func_176223_P().func_177226_a(field_176367_b, state.func_177229_b(field_176367_b)), 2);
    }
}
