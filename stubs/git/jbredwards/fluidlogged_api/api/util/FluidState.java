// Stand-in for Fluidlogged API's git.jbredwards.fluidlogged_api.api.util.FluidState: a fluid held
// by a host block, given by the fluid block state it stands for; EMPTY holds no fluid.
package git.jbredwards.fluidlogged_api.api.util;

import net.minecraft.block.state.IBlockState;

public final class FluidState {

    public static final FluidState EMPTY = new FluidState(null);

    private final IBlockState state;

    private FluidState(IBlockState state) {
        this.state = state;
    }

    public static FluidState of(IBlockState state) {
        return new FluidState(state);
    }

    public boolean isEmpty() {
        return state == null;
    }

    public IBlockState getState() {
        return state;
    }
}
