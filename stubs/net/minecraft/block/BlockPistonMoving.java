// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockPistonMoving: a block in the middle of being
// pushed. The stand-in piston moves blocks at once, so nothing places this block yet.
package net.minecraft.block;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BlockPistonMoving extends Block {
    public BlockPistonMoving() {
        super(Material.PISTON);
        this.func_149711_c(-1.0F);
    }

    @Nullable
    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return NULL_AABB;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }
}
