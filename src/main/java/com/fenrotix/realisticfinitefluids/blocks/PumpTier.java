/*
 * Sets the properties of each pump tier: how many blocks of head it can lift, buffer size, whether
 * it needs energy, energy capacity and the largest energy input per tick. Every field except name
 * is mutable so it can be changed at runtime.
 */
package com.fenrotix.realisticfinitefluids.blocks;

/**
 * Pump tiers. Pure data.
 */
public enum PumpTier {
    /**
     * The first tier needs no energy, so its energy capacity and input are both 0.
     */
    TIER1("t1", 16, 16, false, 0, 0),
    TIER2("t2", 32, 24, true, 100_000, 1_000),
    TIER3("t3", 64, 32, true, 400_000, 4_000),
    ADVANCED("advanced", 128, 32, true, 1_000_000, 10_000),
    CREATIVE("creative", 256, 32, true, 1_000_000, 10_000);

    public final String name;
    public int maximumHeadBlocks;
    public int bufferCapacity;
    public boolean requiresEnergy;
    public int energyCapacity;
    public int maxEnergyInputPerTick;

    PumpTier(String name, int maximumHeadBlocks, int bufferCapacity, boolean requiresEnergy,
             int energyCapacity, int maxEnergyInputPerTick) {
        this.name = name;
        this.maximumHeadBlocks = maximumHeadBlocks;
        this.bufferCapacity = bufferCapacity;
        this.requiresEnergy = requiresEnergy;
        this.energyCapacity = energyCapacity;
        this.maxEnergyInputPerTick = maxEnergyInputPerTick;
    }
}
