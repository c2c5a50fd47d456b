// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.capability.CapabilityFluidHandler: the
// capability keys of fluid handlers (blocks and tile entities, and item stacks).
package net.minecraftforge.fluids.capability;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityFluidHandler {
    public static final Capability<IFluidHandler> FLUID_HANDLER_CAPABILITY =
            new Capability<IFluidHandler>(IFluidHandler.class.getName());
    public static final Capability<IFluidHandlerItem> FLUID_HANDLER_ITEM_CAPABILITY =
            new Capability<IFluidHandlerItem>(IFluidHandlerItem.class.getName());

    private CapabilityFluidHandler() {
    }
}
