// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ModelBakery (with
// Forge's static variant registration): remembers, per item, the extra model locations to bake.
package net.minecraft.client.renderer.block.model;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;

public class ModelBakery {

    private static final Map<Item, Set<ResourceLocation>> CUSTOM_VARIANT_NAMES = new IdentityHashMap<Item, Set<ResourceLocation>>();

    public static void registerItemVariants(Item item, ResourceLocation... names) {
        Set<ResourceLocation> variants = CUSTOM_VARIANT_NAMES.get(item);
        if (variants == null) {
            variants = new LinkedHashSet<ResourceLocation>();
            CUSTOM_VARIANT_NAMES.put(item, variants);
        }
        Collections.addAll(variants, names);
    }

    /** Every item with registered variants, and its variants in registration order. */
    public static Map<Item, Set<ResourceLocation>> getRegisteredItemVariants() {
        return Collections.unmodifiableMap(CUSTOM_VARIANT_NAMES);
    }
}
