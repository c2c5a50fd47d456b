// Stand-in for Hwyla's mcp.mobius.waila.api.IWailaDataAccessor: what the looked-at block is, where,
// and the NBT the server's providers filled for it.
package mcp.mobius.waila.api;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IWailaDataAccessor {

    World getWorld();

    Block getBlock();

    IBlockState getBlockState();

    BlockPos getPosition();

    NBTTagCompound getNBTData();
}
