package com.fenrotix.realisticfinitefluids.interfaces;

/**
 * Marker interface for blocks that can be fake fluidlogged.
 */

public interface IFakeFluidloggable {

}
