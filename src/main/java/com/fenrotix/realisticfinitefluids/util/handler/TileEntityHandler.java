/*
 * Registers the mod's blocks, items, fluid jet entity and tile entity classes with Forge through
 * its registry events. Blocks and items come from ModContent lists, which are copied into arrays
 * for registerAll. The tile entities are registered inside an item registry event handler. Each
 * gets a fixed name in the realisticfinitefluids namespace, and saved worlds use that name to
 * recreate the tiles.
 */
package com.fenrotix.realisticfinitefluids.util.handler;

import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.init.ModContent;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityCreativeFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidGrate;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPipe;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityFluidPump;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntitySponge;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.common.registry.GameRegistry;

@Mod.EventBusSubscriber(modid = "realisticfinitefluids")
public class TileEntityHandler {
    @SubscribeEvent
    public static void registerBlocks(RegistryEvent.Register<Block> event) {
        event.getRegistry().registerAll(ModContent.BLOCKS.toArray(new Block[0]));
    }

    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        event.getRegistry().registerAll(ModContent.ITEMS.toArray(new Item[0]));
    }

    /**
     * Jets stand still and can reach 48 blocks high, so they are tracked far and sent no velocity.
     */
    @SubscribeEvent
    public static void registerEntities(RegistryEvent.Register<EntityEntry> event) {
        // Network id 0 must stay unique among this mod's entities; 128 is the tracking range in
        // blocks and 20 the update interval in ticks.
        event.getRegistry().register(EntityEntryBuilder.create().entity(EntityFluidJet.class)
                .id(new ResourceLocation("realisticfinitefluids", "fluid_jet"), 0).name("fluid_jet")
                .tracker(128, 20, false).build());
    }

    @SubscribeEvent
    public static void registerTileEntities(RegistryEvent.Register<Item> event) {
        // Each name is saved with every tile of its class, so changing a name would stop existing
        // tiles in saved worlds from loading.
        GameRegistry.registerTileEntity(TileEntitySponge.class,
                new ResourceLocation("realisticfinitefluids", "sponge"));
        GameRegistry.registerTileEntity(TileEntityFluidGrate.class,
                new ResourceLocation("realisticfinitefluids", "fluid_grate"));
        GameRegistry.registerTileEntity(TileEntityFluidPump.class,
                new ResourceLocation("realisticfinitefluids", "fluid_pump"));
        GameRegistry.registerTileEntity(TileEntityFluidPipe.class,
                new ResourceLocation("realisticfinitefluids", "fluid_pipe"));
        GameRegistry.registerTileEntity(TileEntityAdvancedFluidPump.class,
                new ResourceLocation("realisticfinitefluids", "advanced_fluid_pump"));
        GameRegistry.registerTileEntity(TileEntityCreativeFluidPump.class,
                new ResourceLocation("realisticfinitefluids", "creative_fluid_pump"));
    }
}
