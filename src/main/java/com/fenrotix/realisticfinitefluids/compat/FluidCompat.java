package com.fenrotix.realisticfinitefluids.compat;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.block.statemap.StateMapperBase;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.fluids.BlockFluidBase;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Optional-mod switches and the model mapping of other mods' fluid blocks.
 */
public class FluidCompat {

    /** True when the Fluidlogged API mod is installed; guards every call into its API. */
    public static boolean fluidloggedApiLoaded = Loader.isModLoaded("fluidlogged_api");

    /**
     * Forge fluid blocks render as models (see the fluid mixins), so each one is mapped to the
     * location "realisticfinitefluids:fluid#NAME" whose model the bake handler supplies.
     */
    @SideOnly(Side.CLIENT)
    public static void registerMissingFluidBlockForFluids() {
        for (Fluid fluid : FluidRegistry.getRegisteredFluids().values()) {
            if (!(fluid.getBlock() instanceof BlockFluidBase)) continue;
            final ModelResourceLocation location = fluidModelLocation(fluid);
            ModelLoader.setCustomStateMapper(fluid.getBlock(), new StateMapperBase() {
                @Override
                protected ModelResourceLocation func_178132_a(IBlockState state) {
                    return location;
                }
            });
        }
    }

    /** The model location a Forge fluid's block is mapped to, where the bake handler puts its model. */
    @SideOnly(Side.CLIENT)
    public static ModelResourceLocation fluidModelLocation(Fluid fluid) {
        return new ModelResourceLocation("realisticfinitefluids:fluid", fluid.getName());
    }
}
