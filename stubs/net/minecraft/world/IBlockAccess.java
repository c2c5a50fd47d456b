// Stand-in for Minecraft 1.12.2's net.minecraft.world.IBlockAccess: read access to blocks, tile
// entities, light and redstone power (a World, or a ChunkCache snapshot for rendering).
package net.minecraft.world;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

public interface IBlockAccess {
    /** getTileEntity */
    @Nullable
    TileEntity func_175625_s(BlockPos pos);

    /** getCombinedLight: sky light in bits 20-23, block light (at least minBlockLight) in bits 4-7. */
    int func_175626_b(BlockPos pos, int minBlockLight);

    /** getBlockState */
    IBlockState func_180495_p(BlockPos pos);

    /** getStrongPower: the redstone power the block at pos gives directly toward that side. */
    int func_175627_a(BlockPos pos, EnumFacing direction);
}
