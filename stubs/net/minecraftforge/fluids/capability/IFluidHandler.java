// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.capability.IFluidHandler: something that holds
// fluid in tanks and can be filled and drained.
package net.minecraftforge.fluids.capability;

import javax.annotation.Nullable;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    IFluidTankProperties[] getTankProperties();

    /** Fills up to resource.amount; returns the amount (mB) that was (or would be) filled. */
    int fill(FluidStack resource, boolean doFill);

    /** Drains up to resource.amount of that very fluid; returns what was (or would be) drained. */
    @Nullable
    FluidStack drain(FluidStack resource, boolean doDrain);

    /** Drains up to maxDrain of whatever fluid is held; returns what was (or would be) drained. */
    @Nullable
    FluidStack drain(int maxDrain, boolean doDrain);
}
