// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.capability.wrappers.FluidBlockWrapper: the fluid
// handler of a fluid block in the world (an IFluidBlock at a position), so that anything that fills or
// drains fluid handlers can fill or drain the block. Filling places through the block; draining takes
// what the block gives, and only when all of it fits in the request.
package net.minecraftforge.fluids.capability.wrappers;

import javax.annotation.Nullable;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.IFluidBlock;
import net.minecraftforge.fluids.capability.FluidTankProperties;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidTankProperties;

public class FluidBlockWrapper implements IFluidHandler {
    protected final IFluidBlock fluidBlock;
    protected final World world;
    protected final BlockPos blockPos;

    public FluidBlockWrapper(IFluidBlock fluidBlock, World world, BlockPos blockPos) {
        this.fluidBlock = fluidBlock;
        this.world = world;
        this.blockPos = blockPos;
    }

    /** One tank: what a drain would give now, in a block's worth of capacity. */
    @Override
    public IFluidTankProperties[] getTankProperties() {
        FluidStack contents = fluidBlock.canDrain(world, blockPos) ? fluidBlock.drain(world, blockPos, false) : null;
        return new IFluidTankProperties[]{new FluidTankProperties(contents, Fluid.BUCKET_VOLUME, false, true)};
    }

    @Override
    public int fill(FluidStack resource, boolean doFill) {
        if (resource == null) {
            return 0;
        }
        return fluidBlock.place(world, blockPos, resource, doFill);
    }

    @Nullable
    @Override
    public FluidStack drain(FluidStack resource, boolean doDrain) {
        if (resource == null || !fluidBlock.canDrain(world, blockPos)) {
            return null;
        }
        FluidStack simulated = fluidBlock.drain(world, blockPos, false);
        if (simulated == null || simulated.amount <= 0 || !simulated.isFluidEqual(resource)
                || simulated.amount > resource.amount) {
            return null;
        }
        return doDrain ? fluidBlock.drain(world, blockPos, true) : simulated;
    }

    @Nullable
    @Override
    public FluidStack drain(int maxDrain, boolean doDrain) {
        if (!fluidBlock.canDrain(world, blockPos)) {
            return null;
        }
        FluidStack simulated = fluidBlock.drain(world, blockPos, false);
        if (simulated == null || simulated.amount <= 0 || simulated.amount > maxDrain) {
            return null;
        }
        return doDrain ? fluidBlock.drain(world, blockPos, true) : simulated;
    }
}
