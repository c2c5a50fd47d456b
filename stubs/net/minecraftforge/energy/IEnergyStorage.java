// Stand-in for Forge 1.12.2's net.minecraftforge.energy.IEnergyStorage: a Forge Energy (FE) buffer.
package net.minecraftforge.energy;

public interface IEnergyStorage {
    /** Adds up to maxReceive FE; returns what was (or, when simulating, would be) accepted. */
    int receiveEnergy(int maxReceive, boolean simulate);

    /** Removes up to maxExtract FE; returns what was (or, when simulating, would be) removed. */
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
