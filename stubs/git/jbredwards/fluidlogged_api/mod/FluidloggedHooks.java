// Stand-in for the part of Fluidlogged API that hooks into the world (its patches of the game): the
// fluid a host block holds gets, at the host's position and with the fluid's own state, the scheduled
// updates made for the fluid's block and the neighbour changes the host hears; a broken host leaves it
// in the cell as a plain fluid block. The world stand-in calls these; they do nothing unless the start
// names "fluidlogged_api" among the present mods.
package git.jbredwards.fluidlogged_api.mod;

import java.util.Random;

import git.jbredwards.fluidlogged_api.api.util.FluidState;
import git.jbredwards.fluidlogged_api.api.util.FluidloggedUtils;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Loader;

public final class FluidloggedHooks {

    private FluidloggedHooks() {}

    /** A due scheduled update of {@code scheduled} at pos runs for the fluid held there when that fluid is of this block. */
    public static void scheduledUpdate(World world, BlockPos pos, Block scheduled, Random random) {
        IBlockState fluid = heldFluid(world, pos);
        if (fluid != null && fluid.func_177230_c() == scheduled) {
            scheduled.func_180650_b(world, pos, fluid, random);
        }
    }

    /** The fluid held at pos hears the neighbour change its host heard. */
    public static void neighborChanged(World world, BlockPos pos, Block changed, BlockPos fromPos) {
        IBlockState fluid = heldFluid(world, pos);
        if (fluid != null) {
            fluid.func_177230_c().func_189540_a(fluid, world, pos, changed, fromPos);
        }
    }

    /**
     * The host at pos was replaced by another block: its entry goes, and when the host was broken
     * (air in its place) the fluid it held stays there as a plain fluid block.
     */
    public static void hostReplaced(World world, BlockPos pos, IBlockState newState) {
        IBlockState fluid = heldFluid(world, pos);
        if (fluid != null) {
            FluidloggedUtils.setFluidState(world, pos, newState, FluidState.EMPTY, false, 3);
            if (newState.func_177230_c() == Blocks.field_150350_a) {
                world.func_175656_a(pos, fluid);
            }
        }
    }

    private static IBlockState heldFluid(World world, BlockPos pos) {
        if (!Loader.isModLoaded("fluidlogged_api")) {
            return null;
        }
        FluidState fluidState = FluidloggedUtils.getFluidState(world, pos);
        return fluidState.isEmpty() ? null : fluidState.getState();
    }
}
