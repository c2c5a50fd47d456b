// Stand-in for Forge 1.12.2's net.minecraftforge.energy.CapabilityEnergy: the capability key of Forge
// Energy storage.
package net.minecraftforge.energy;

import net.minecraftforge.common.capabilities.Capability;

public class CapabilityEnergy {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<IEnergyStorage>(IEnergyStorage.class.getName());

    private CapabilityEnergy() {
    }
}
