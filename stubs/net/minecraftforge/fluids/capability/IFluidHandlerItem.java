// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.capability.IFluidHandlerItem: a fluid handler
// of an item stack; filling or draining may turn the stack into another item (getContainer).
package net.minecraftforge.fluids.capability;

import net.minecraft.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    ItemStack getContainer();
}
