// Stand-in for Fluidlogged API's git.jbredwards.fluidlogged_api.api.block.IFluidloggable: a block
// that says whether it can hold a fluid and through which of its sides a fluid may flow.
package git.jbredwards.fluidlogged_api.api.block;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public interface IFluidloggable {

    boolean isFluidloggable(IBlockState state, World world, BlockPos pos);

    boolean canFluidFlow(IBlockAccess world, BlockPos pos, IBlockState here, EnumFacing side);
}
