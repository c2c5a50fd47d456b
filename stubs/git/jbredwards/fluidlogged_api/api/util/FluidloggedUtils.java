// Stand-in for Fluidlogged API's git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils: keeps
// one fluid per host block position (per world) and asks a host block whether fluid crosses a side.
// The fluid held gets its updates through git.jbredwards.fluidlogged_api.mod.FluidloggedHooks.
package git.jbredwards.fluidlogged_api.api.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import git.jbredwards.fluidlogged_api.api.block.IFluidloggable;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public final class FluidloggedUtils {

    private static final Map<IBlockAccess, Map<BlockPos, FluidState>> FLUIDS =
            new WeakHashMap<IBlockAccess, Map<BlockPos, FluidState>>();

    private FluidloggedUtils() {}

    /** Only a block that implements IFluidloggable lets a fluid through one of its sides. */
    public static boolean canFluidFlow(IBlockAccess world, BlockPos pos, IBlockState here, EnumFacing side) {
        Block block = here.func_177230_c();
        return block instanceof IFluidloggable && ((IFluidloggable) block).canFluidFlow(world, pos, here, side);
    }

    /** The fluid held at pos in that world; EMPTY when it holds none. */
    public static FluidState getFluidState(IBlockAccess world, BlockPos pos) {
        synchronized (FLUIDS) {
            Map<BlockPos, FluidState> fluids = FLUIDS.get(world);
            FluidState fluidState = fluids == null ? null : fluids.get(pos);
            return fluidState == null ? FluidState.EMPTY : fluidState;
        }
    }

    /**
     * Stores the fluid held at pos (EMPTY removes it); the host block stays in place. As for a block
     * set in the world, a fluid of another block than before is told it was added (on the server).
     */
    public static void setFluidState(World world, BlockPos pos, IBlockState here, FluidState fluidState,
            boolean checkVaporize, int blockFlags) {
        FluidState old;
        synchronized (FLUIDS) {
            Map<BlockPos, FluidState> fluids = FLUIDS.get(world);
            if (fluids == null) {
                fluids = new HashMap<BlockPos, FluidState>();
                FLUIDS.put(world, fluids);
            }
            if (fluidState.isEmpty()) {
                old = fluids.remove(pos);
            } else {
                old = fluids.put(pos.func_185334_h(), fluidState);
            }
        }
        Block oldBlock = old == null || old.isEmpty() ? null : old.getState().func_177230_c();
        if (!fluidState.isEmpty() && fluidState.getState().func_177230_c() != oldBlock && !world.field_72995_K) {
            fluidState.getState().func_177230_c().func_176213_c(world, pos.func_185334_h(), fluidState.getState());
        }
    }
}
