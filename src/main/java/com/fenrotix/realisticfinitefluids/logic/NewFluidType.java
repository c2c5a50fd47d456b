package com.fenrotix.realisticfinitefluids.logic;

import net.minecraft.block.Block;

/**
 * One fluid handled by the finite fluid logic. Instances are kept in {@link FiniteFluidLogic#liquids}, one per
 * fluid index, and are compared by identity.
 */
public class NewFluidType {

    /** Block of a moving cell (vanilla: the flowing liquid; Forge fluids: the fluid block itself). */
    public final Block flowingBlock;
    /** Block of a settled cell (vanilla: the still liquid; Forge fluids: the same block as {@link #flowingBlock}). */
    public final Block stillBlock;
    /** Forge fluid name, e.g. "water". */
    public final String name;
    /** Negative for fluids that fall, positive for fluids that rise, zero for none. */
    public final float gravity;
    /** Whether this fluid exchanges units with ocean cells. */
    public final boolean exchangesWithOcean;

    public NewFluidType(String name, Block flowingBlock, Block stillBlock, float gravity, boolean exchangesWithOcean) {
        this.name = name;
        this.flowingBlock = flowingBlock;
        this.stillBlock = stillBlock;
        this.gravity = gravity;
        this.exchangesWithOcean = exchangesWithOcean;
    }
}
