// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.IFluidBlock: a block that is a fluid in the
// world and can be filled into or drained from.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public interface IFluidBlock {
    Fluid getFluid();

    /** Places the fluid at pos; returns the amount (mB) placed, or that would be placed. */
    int place(World world, BlockPos pos, FluidStack fluidStack, boolean doPlace);

    /** Drains the fluid at pos; returns what was (or would be) drained. */
    @Nullable
    FluidStack drain(World world, BlockPos pos, boolean doDrain);

    boolean canDrain(World world, BlockPos pos);

    /** How full the block is, 0 to 1 (negative for fluids that fall upward). */
    float getFilledPercentage(World world, BlockPos pos);
}
