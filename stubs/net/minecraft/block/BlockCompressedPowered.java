// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockCompressedPowered (the block of redstone):
// a full block that always gives redstone power 15 to every side of the blocks beside it.
package net.minecraft.block;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BlockCompressedPowered extends Block {

    public BlockCompressedPowered(Material material, MapColor color) {
        super(material, color);
    }

    @Override
    public boolean canProvidePower(IBlockState state) {
        return true;
    }

    @Override
    public int getWeakPower(IBlockState state, IBlockAccess world, BlockPos pos, EnumFacing side) {
        return 15;
    }
}
