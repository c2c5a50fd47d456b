// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.FluidTank: one tank of a given capacity that
// holds at most one fluid, with fill/drain flags, internal fill/drain that ignore those flags, NBT
// storage and a change hook.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.fluids.capability.FluidTankProperties;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.IFluidTankProperties;

public class FluidTank implements IFluidHandler {
    @Nullable
    protected FluidStack fluid;
    protected int capacity;
    /**
     * This stub only stores the tile, while Forge's tank fires FluidFillingEvent and
     * FluidDrainingEvent at this tile's position after each real fill or drain.
     */
    protected TileEntity tile;
    protected boolean canFill = true;
    protected boolean canDrain = true;

    public FluidTank(int capacity) {
        this(null, capacity);
    }

    public FluidTank(@Nullable FluidStack fluidStack, int capacity) {
        this.fluid = fluidStack;
        this.capacity = capacity;
    }

    public FluidTank readFromNBT(NBTTagCompound nbt) {
        setFluid(nbt.func_74764_b("Empty") ? null : FluidStack.loadFluidStackFromNBT(nbt));
        return this;
    }

    public NBTTagCompound writeToNBT(NBTTagCompound nbt) {
        if (fluid != null) {
            fluid.writeToNBT(nbt);
        } else {
            nbt.func_74778_a("Empty", "");
        }
        return nbt;
    }

    @Nullable
    public FluidStack getFluid() {
        return fluid;
    }

    public void setFluid(@Nullable FluidStack fluid) {
        this.fluid = fluid;
    }

    public int getFluidAmount() {
        return fluid == null ? 0 : fluid.amount;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setTileEntity(TileEntity tile) {
        this.tile = tile;
    }

    public boolean canFill() {
        return canFill;
    }

    public boolean canDrain() {
        return canDrain;
    }

    public void setCanFill(boolean canFill) {
        this.canFill = canFill;
    }

    public void setCanDrain(boolean canDrain) {
        this.canDrain = canDrain;
    }

    public boolean canFillFluidType(FluidStack fluid) {
        return canFill();
    }

    public boolean canDrainFluidType(@Nullable FluidStack fluid) {
        return fluid != null && canDrain();
    }

    @Override
    public IFluidTankProperties[] getTankProperties() {
        // This stub returns a snapshot with a copy of the contents, while Forge returns a cached
        // wrapper that reads the tank live, so its values follow later changes.
        return new IFluidTankProperties[]{new FluidTankProperties(fluid == null ? null : fluid.copy(), capacity, canFill, canDrain)};
    }

    @Override
    public int fill(FluidStack resource, boolean doFill) {
        if (!canFillFluidType(resource)) {
            return 0;
        }
        return fillInternal(resource, doFill);
    }

    /** Fills regardless of the fill flag; returns the amount that was (or would be) filled. */
    public int fillInternal(FluidStack resource, boolean doFill) {
        if (resource == null || resource.amount <= 0) {
            return 0;
        }
        if (fluid == null) {
            int filled = Math.min(capacity, resource.amount);
            if (doFill && filled > 0) {
                fluid = new FluidStack(resource, filled);
                onContentsChanged();
            }
            return filled;
        }
        if (!fluid.isFluidEqual(resource)) {
            return 0;
        }
        int filled = Math.min(capacity - fluid.amount, resource.amount);
        if (doFill && filled > 0) {
            fluid.amount += filled;
            onContentsChanged();
        }
        return filled;
    }

    @Nullable
    @Override
    public FluidStack drain(FluidStack resource, boolean doDrain) {
        if (!canDrainFluidType(getFluid())) {
            return null;
        }
        return drainInternal(resource, doDrain);
    }

    @Nullable
    @Override
    public FluidStack drain(int maxDrain, boolean doDrain) {
        if (!canDrainFluidType(fluid)) {
            return null;
        }
        return drainInternal(maxDrain, doDrain);
    }

    /** Drains that fluid regardless of the drain flag. */
    @Nullable
    public FluidStack drainInternal(FluidStack resource, boolean doDrain) {
        if (resource == null || !resource.isFluidEqual(getFluid())) {
            return null;
        }
        return drainInternal(resource.amount, doDrain);
    }

    /** Drains up to maxDrain regardless of the drain flag; the tank empties to null. */
    @Nullable
    public FluidStack drainInternal(int maxDrain, boolean doDrain) {
        if (fluid == null || maxDrain <= 0) {
            return null;
        }
        int drained = Math.min(fluid.amount, maxDrain);
        FluidStack stack = new FluidStack(fluid, drained);
        if (doDrain && drained > 0) {
            fluid.amount -= drained;
            if (fluid.amount <= 0) {
                fluid = null;
            }
            onContentsChanged();
        }
        return stack;
    }

    /** Called after every real change of the contents. */
    protected void onContentsChanged() {
    }
}
