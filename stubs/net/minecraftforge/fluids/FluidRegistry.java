// Stand-in for Forge 1.12.2's net.minecraftforge.fluids.FluidRegistry: the registered fluids by name,
// starting with vanilla water and lava (whose blocks are the vanilla still water and lava).
package net.minecraftforge.fluids;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;

import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.translation.I18n;

public abstract class FluidRegistry {
    private static final Map<String, Fluid> FLUIDS = new LinkedHashMap<String, Fluid>();

    /**
     * The plain "water" unlocalized name makes getUnlocalizedName give "fluid.water", while Forge
     * sets it from the vanilla block's unlocalized name, and does the same for LAVA.
     */
    public static final Fluid WATER = new Fluid("water", new ResourceLocation("blocks/water_still"),
            new ResourceLocation("blocks/water_flow")) {
        @Override
        public String getLocalizedName(FluidStack stack) {
            return I18n.func_74838_a("tile.water.name");
        }
    }.setBlock(Blocks.field_150355_j).setUnlocalizedName("water");

    public static final Fluid LAVA = new Fluid("lava", new ResourceLocation("blocks/lava_still"),
            new ResourceLocation("blocks/lava_flow")) {
        @Override
        public String getLocalizedName(FluidStack stack) {
            return I18n.func_74838_a("tile.lava.name");
        }
    }.setBlock(Blocks.field_150353_l).setLuminosity(15).setDensity(3000).setViscosity(6000).setTemperature(1300)
            .setUnlocalizedName("lava");

    static {
        registerFluid(WATER);
        registerFluid(LAVA);
    }

    /** Registers the fluid under its name; false when that name is already taken. */
    public static synchronized boolean registerFluid(Fluid fluid) {
        if (FLUIDS.containsKey(fluid.getName())) {
            return false;
        }
        FLUIDS.put(fluid.getName(), fluid);
        return true;
    }

    /**
     * This stub matches by identity, so another Fluid under a registered name counts as
     * unregistered here, while Forge checks only the name.
     */
    public static synchronized boolean isFluidRegistered(@Nullable Fluid fluid) {
        return fluid != null && FLUIDS.get(fluid.getName()) == fluid;
    }

    public static synchronized boolean isFluidRegistered(String fluidName) {
        return FLUIDS.containsKey(fluidName);
    }

    @Nullable
    public static synchronized Fluid getFluid(String fluidName) {
        return FLUIDS.get(fluidName);
    }

    @Nullable
    public static synchronized String getFluidName(Fluid fluid) {
        return isFluidRegistered(fluid) ? fluid.getName() : null;
    }

    @Nullable
    public static FluidStack getFluidStack(String fluidName, int amount) {
        Fluid fluid = getFluid(fluidName);
        return fluid == null ? null : new FluidStack(fluid, amount);
    }

    /** The registered fluids by name, in registration order. */
    public static synchronized Map<String, Fluid> getRegisteredFluids() {
        return ImmutableMap.copyOf(FLUIDS);
    }
}
