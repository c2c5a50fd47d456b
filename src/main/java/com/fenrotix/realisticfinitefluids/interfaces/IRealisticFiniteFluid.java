/*
 * Lets finite-fluid blocks report the Forge Fluid they represent.
 */
package com.fenrotix.realisticfinitefluids.interfaces;

import net.minecraftforge.fluids.Fluid;

public interface IRealisticFiniteFluid {

    Fluid getFluid();

}
