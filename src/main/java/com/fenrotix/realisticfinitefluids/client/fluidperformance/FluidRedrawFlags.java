package com.fenrotix.realisticfinitefluids.client.fluidperformance;

import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;

/**
 * Shared state for the fluid-only chunk redraw path.
 */
public final class FluidRedrawFlags {
    private FluidRedrawFlags() {}

    /** Toggle for the fluid-only redraw optimization. */
    public static boolean enabled = true;

    /** Set while the pending redraw only involves fluid changes. */
    public static boolean fluidOnlyChange = false;

    /** Whether the one-time "active" message has already been shown. */
    public static boolean announced = false;

    /** True if the state is one of our fluids or air. */
    public static boolean isFluidOrAir(IBlockState state) {
        return state.func_177230_c() instanceof IRealisticFiniteFluid
                || state.func_185904_a() == Material.field_151579_a;
    }
}
