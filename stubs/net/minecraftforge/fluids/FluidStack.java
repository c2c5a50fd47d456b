// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.FluidStack: an amount (in mB) of one fluid,
// with an optional NBT tag; stored in NBT by the fluid's registered name.
package net.minecraftforge.fluids;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;

public class FluidStack {
    public int amount;
    @Nullable
    public NBTTagCompound tag;
    private final Fluid fluid;

    public FluidStack(Fluid fluid, int amount) {
        if (fluid == null) {
            throw new IllegalArgumentException("Cannot create a FluidStack from a null fluid");
        }
        this.fluid = fluid;
        this.amount = amount;
    }

    public FluidStack(Fluid fluid, int amount, @Nullable NBTTagCompound nbt) {
        this(fluid, amount);
        if (nbt != null) {
            this.tag = nbt.copy();
        }
    }

    public FluidStack(FluidStack stack, int amount) {
        this(stack.getFluid(), amount, stack.tag);
    }

    /** Reads a stack written by {@link #writeToNBT}; null when the tag names no registered fluid. */
    @Nullable
    public static FluidStack loadFluidStackFromNBT(@Nullable NBTTagCompound nbt) {
        if (nbt == null || !nbt.func_150297_b("FluidName", 8)) {
            return null;
        }
        Fluid fluid = FluidRegistry.getFluid(nbt.func_74779_i("FluidName"));
        if (fluid == null) {
            return null;
        }
        FluidStack stack = new FluidStack(fluid, nbt.func_74762_e("Amount"));
        if (nbt.func_150297_b("Tag", 10)) {
            stack.tag = nbt.func_74775_l("Tag");
        }
        return stack;
    }

    public NBTTagCompound writeToNBT(NBTTagCompound nbt) {
        nbt.func_74778_a("FluidName", FluidRegistry.getFluidName(fluid));
        nbt.func_74768_a("Amount", amount);
        if (tag != null) {
            nbt.func_74782_a("Tag", tag);
        }
        return nbt;
    }

    public final Fluid getFluid() {
        return fluid;
    }

    public String getLocalizedName() {
        return fluid.getLocalizedName(this);
    }

    public String getUnlocalizedName() {
        return fluid.getUnlocalizedName(this);
    }

    public FluidStack copy() {
        return new FluidStack(fluid, amount, tag);
    }

    /** Same fluid and same tag; the amount is not compared. */
    public boolean isFluidEqual(@Nullable FluidStack other) {
        return other != null && fluid == other.getFluid()
                && (tag == null ? other.tag == null : tag.equals(other.tag));
    }

    /** Same fluid and tag, and at least the other's amount. */
    public boolean containsFluid(@Nullable FluidStack other) {
        return isFluidEqual(other) && amount >= other.amount;
    }

    @Override
    public String toString() {
        return amount + "mB " + fluid.getName() + (tag == null ? "" : tag.toString());
    }
}
