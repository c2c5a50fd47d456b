// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.capability.templates.FluidHandlerItemStack: a
// one-tank fluid handler for an item stack that keeps its contents in the stack's NBT (key "Fluid").
package net.minecraftforge.fluids.capability.templates;

import javax.annotation.Nullable;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.CapabilityFluidHandler;
import net.minecraftforge.fluids.capability.FluidTankProperties;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.fluids.capability.IFluidTankProperties;

public class FluidHandlerItemStack implements IFluidHandlerItem, ICapabilityProvider {
    public static final String FLUID_NBT_KEY = "Fluid";

    protected ItemStack container;
    protected int capacity;

    public FluidHandlerItemStack(ItemStack container, int capacity) {
        this.container = container;
        this.capacity = capacity;
    }

    @Override
    public ItemStack getContainer() {
        return container;
    }

    @Nullable
    public FluidStack getFluid() {
        NBTTagCompound tag = container.getTagCompound();
        if (tag == null || !tag.func_150297_b(FLUID_NBT_KEY, 10)) {
            return null;
        }
        return FluidStack.loadFluidStackFromNBT(tag.func_74775_l(FLUID_NBT_KEY));
    }

    protected void setFluid(FluidStack fluid) {
        if (!container.hasTagCompound()) {
            container.setTagCompound(new NBTTagCompound());
        }
        container.getTagCompound().func_74782_a(FLUID_NBT_KEY, fluid.writeToNBT(new NBTTagCompound()));
    }

    @Override
    public IFluidTankProperties[] getTankProperties() {
        return new IFluidTankProperties[]{new FluidTankProperties(getFluid(), capacity)};
    }

    @Override
    public int fill(FluidStack resource, boolean doFill) {
        // Forge also returns 0 here when the container stack's count is not exactly 1, but this
        // stub skips that check and fills a stack of any size.
        if (resource == null || resource.amount <= 0 || !canFillFluidType(resource)) {
            return 0;
        }
        FluidStack contained = getFluid();
        if (contained == null) {
            int fillAmount = Math.min(capacity, resource.amount);
            if (doFill) {
                FluidStack filled = resource.copy();
                filled.amount = fillAmount;
                setFluid(filled);
            }
            return fillAmount;
        }
        if (!contained.isFluidEqual(resource)) {
            return 0;
        }
        int fillAmount = Math.min(capacity - contained.amount, resource.amount);
        if (doFill && fillAmount > 0) {
            contained.amount += fillAmount;
            setFluid(contained);
        }
        return fillAmount;
    }

    @Nullable
    @Override
    public FluidStack drain(FluidStack resource, boolean doDrain) {
        if (resource == null || resource.amount <= 0 || !resource.isFluidEqual(getFluid())) {
            return null;
        }
        return drain(resource.amount, doDrain);
    }

    @Nullable
    @Override
    public FluidStack drain(int maxDrain, boolean doDrain) {
        // Forge also returns null here when the container stack's count is not exactly 1, but this
        // stub drains a stack of any size, and the resource-based drain inherits that through its
        // call to this method.
        if (maxDrain <= 0) {
            return null;
        }
        FluidStack contained = getFluid();
        if (contained == null || contained.amount <= 0 || !canDrainFluidType(contained)) {
            return null;
        }
        int drainAmount = Math.min(contained.amount, maxDrain);
        FluidStack drained = contained.copy();
        drained.amount = drainAmount;
        if (doDrain) {
            contained.amount -= drainAmount;
            if (contained.amount == 0) {
                setContainerToEmpty();
            } else {
                setFluid(contained);
            }
        }
        return drained;
    }

    public boolean canFillFluidType(FluidStack fluid) {
        return true;
    }

    public boolean canDrainFluidType(FluidStack fluid) {
        return true;
    }

    /** Called when the last fluid is drained; removes the contents from the stack's NBT. */
    protected void setContainerToEmpty() {
        NBTTagCompound tag = container.getTagCompound();
        if (tag != null) {
            tag.removeTag(FLUID_NBT_KEY);
        }
    }

    @Override
    public boolean hasCapability(Capability<?> capability, @Nullable EnumFacing facing) {
        return capability == CapabilityFluidHandler.FLUID_HANDLER_ITEM_CAPABILITY;
    }

    @Nullable
    @Override
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        return capability == CapabilityFluidHandler.FLUID_HANDLER_ITEM_CAPABILITY
                ? CapabilityFluidHandler.FLUID_HANDLER_ITEM_CAPABILITY.<T>cast(this) : null;
    }
}
