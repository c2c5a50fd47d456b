package com.fenrotix.realisticfinitefluids.client.fluidperformance;

/**
 * Reports whether the pending redraw of a chunk only touches fluids.
 */
public interface IFluidRedrawChunk {

    boolean rff$isFluidOnlyRedraw();
}
