// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockStaticLiquid: the still water or lava block.
// A neighbour change turns it into the flowing variant with the same level, which then updates.
package net.minecraft.block;

import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockStaticLiquid extends BlockLiquid {
    public BlockStaticLiquid(Material material) {
        super(material);
        this.func_149675_a(false);
    }

    /** neighborChanged: becomes the flowing variant and schedules its update */
    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
        BlockDynamicLiquid flowing = getFlowingBlock(this.field_149764_J);
        world.func_180501_a(pos, flowing.func_176223_P().func_177226_a(field_176367_b, state.func_177229_b(field_176367_b)), 2);
        world.func_175684_a(pos, flowing, this.func_149738_a(world));
    }

    /** updateTick: a still liquid does nothing on its own */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
    }
}
