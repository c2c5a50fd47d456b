package com.fenrotix.realisticfinitefluids.tileentities;

/**
 * A face mask tile entity that starts with all six faces open.
 */
public class TileEntityFluidGrate extends TileEntityFaceMask {

    public TileEntityFluidGrate() {
        // Every face starts open: mask 0b111111, one bit per face index.
        super(ALL_FACES_OPEN);
    }
}
