/*
 * Registers client-side models and renderers when ModelRegistryEvent fires. Partial bucket models
 * go through a custom loader: its variant locations are registered up front, and one is chosen per
 * stack. The fluid jet entity and the advanced pump tile each get their renderer. Listed items get
 * a plain inventory model, and each craftable pipe material maps a damaged pipe metadata value to
 * its own model.
 */
package com.fenrotix.realisticfinitefluids.util.handler;

import com.fenrotix.realisticfinitefluids.blocks.PipeTier;
import com.fenrotix.realisticfinitefluids.entities.EntityFluidJet;
import com.fenrotix.realisticfinitefluids.init.ModContent;
import com.fenrotix.realisticfinitefluids.items.ItemPartialBucket;
import com.fenrotix.realisticfinitefluids.render.AdvancedPumpRenderer;
import com.fenrotix.realisticfinitefluids.render.PartialBucketModelLoader;
import com.fenrotix.realisticfinitefluids.render.RenderFluidJet;
import com.fenrotix.realisticfinitefluids.tileentities.TileEntityAdvancedFluidPump;

import net.minecraft.client.renderer.block.model.ModelBakery;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.item.Item;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.model.ModelLoaderRegistry;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "realisticfinitefluids", value = Side.CLIENT)
public class ClientRegistryHandler {
    @SubscribeEvent
    public static void onModelRegistry(ModelRegistryEvent event) {
        ModelLoaderRegistry.registerLoader(new PartialBucketModelLoader());
        // The variants are registered explicitly because the mesh definition picks a location per
        // stack at runtime, and only registered variants get baked.
        ModelBakery.registerItemVariants(ItemPartialBucket.INSTANCE, PartialBucketModelLoader.getAllModelLocations());
        ModelLoader.setCustomMeshDefinition(ItemPartialBucket.INSTANCE,
                stack -> PartialBucketModelLoader.getModelLocation(stack));

        RenderingRegistry.registerEntityRenderingHandler(EntityFluidJet.class, RenderFluidJet::new);

        for (Item item : ModContent.ITEMS_WITH_DEFAULT_MODEL) {
            // Only metadata 0 is mapped; each item uses its registry name with the inventory
            // variant.
            ModelLoader.setCustomModelResourceLocation(item, 0, new ModelResourceLocation(item.getRegistryName(), "inventory"));
        }

        for (PipeTier.Material material : PipeTier.Material.values()) {
            if (material.isCraftable) {
                // The metadata is the material's ordinal, so reordering PipeTier.Material changes
                // which damaged pipe stack shows which model; non-craftable materials get no
                // model.
                ModelLoader.setCustomModelResourceLocation(ModContent.DAMAGED_PIPE, material.ordinal(),
                        new ModelResourceLocation("realisticfinitefluids:damaged_pipe_" + material.name, "inventory"));
            }
        }

        ClientRegistry.bindTileEntitySpecialRenderer(TileEntityAdvancedFluidPump.class, new AdvancedPumpRenderer());
    }
}
