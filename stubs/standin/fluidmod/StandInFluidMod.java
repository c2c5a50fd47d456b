// Stand-in for another installed mod that adds Forge fluids (Forge alone registers none besides water
// and lava): in pre-init it registers two plain fluids, "oil" (a liquid placed by a BlockFluidFinite)
// and "steam" (a gas placed by a BlockFluidClassic, built with the air material as gas mods do), and
// it registers their blocks (standinfluids:oil, standinfluids:steam) in the block registry event.
package standin.fluidmod;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fluids.BlockFluidClassic;
import net.minecraftforge.fluids.BlockFluidFinite;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod(modid = StandInFluidMod.MODID, name = "Stand-in fluids", version = "1.0")
public class StandInFluidMod {
    public static final String MODID = "standinfluids";

    public static Fluid oil;
    public static Fluid steam;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        oil = new Fluid("oil", new ResourceLocation(MODID, "blocks/oil_still"), new ResourceLocation(MODID, "blocks/oil_flow"))
                .setDensity(800).setViscosity(3000).setColor(0xFF2A2018);
        steam = new Fluid("steam", new ResourceLocation(MODID, "blocks/steam_still"), new ResourceLocation(MODID, "blocks/steam_flow"))
                .setGaseous(true).setDensity(-500).setViscosity(200).setTemperature(400).setColor(0xFFE0E0E0);
        FluidRegistry.registerFluid(oil);
        FluidRegistry.registerFluid(steam);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void registerBlocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().register(new BlockFluidFinite(oil, Material.field_151586_h).setRegistryName(MODID, "oil"));
        event.getRegistry().register(new BlockFluidClassic(steam, Material.field_151579_a).setRegistryName(MODID, "steam"));
    }
}
