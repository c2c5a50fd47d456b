package com.fenrotix.realisticfinitefluids.blocks;

import com.fenrotix.realisticfinitefluids.tileentities.TileEntityCreativeFluidPump;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.world.World;

/**
 * The creative fluid pump: a {@link BlockAdvancedFluidPump} backed by a creative
 * pump tile entity. It inherits the model and state of the advanced pump.
 */
public class BlockCreativeFluidPump extends BlockAdvancedFluidPump {
	@Nullable
	@Override
	public TileEntity createTileEntity(World world, IBlockState state) {
		// The inherited code reaches the tile only through getPump, which accepts only
		// TileEntityAdvancedFluidPump instances.
		return new TileEntityCreativeFluidPump();
	}
}
