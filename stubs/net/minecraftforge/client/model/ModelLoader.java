// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.ModelLoader: here only the static
// registrations mods make during ModelRegistryEvent (an item's model location per metadata, an
// item's mesh definition, a block's state mapper), kept for the model baking that follows.
package net.minecraftforge.client.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.client.renderer.ItemMeshDefinition;
import net.minecraft.client.renderer.block.model.ModelBakery;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.block.statemap.IStateMapper;
import net.minecraft.item.Item;

public class ModelLoader extends ModelBakery {

    private static final Map<Item, Map<Integer, ModelResourceLocation>> CUSTOM_MODELS =
            new IdentityHashMap<Item, Map<Integer, ModelResourceLocation>>();
    private static final Map<Item, ItemMeshDefinition> CUSTOM_MESHES = new IdentityHashMap<Item, ItemMeshDefinition>();
    private static final Map<Block, IStateMapper> CUSTOM_STATE_MAPPERS = new IdentityHashMap<Block, IStateMapper>();

    public static void setCustomModelResourceLocation(Item item, int metadata, ModelResourceLocation model) {
        Map<Integer, ModelResourceLocation> byMeta = CUSTOM_MODELS.get(item);
        if (byMeta == null) {
            byMeta = new HashMap<Integer, ModelResourceLocation>();
            CUSTOM_MODELS.put(item, byMeta);
        }
        byMeta.put(metadata, model);
        registerItemVariants(item, model);
    }

    public static void setCustomMeshDefinition(Item item, ItemMeshDefinition meshDefinition) {
        CUSTOM_MESHES.put(item, meshDefinition);
    }

    public static void setCustomStateMapper(Block block, IStateMapper mapper) {
        CUSTOM_STATE_MAPPERS.put(block, mapper);
    }

    public static Map<Item, Map<Integer, ModelResourceLocation>> getCustomModelLocations() {
        return Collections.unmodifiableMap(CUSTOM_MODELS);
    }

    public static Map<Item, ItemMeshDefinition> getCustomMeshDefinitions() {
        return Collections.unmodifiableMap(CUSTOM_MESHES);
    }

    public static Map<Block, IStateMapper> getCustomStateMappers() {
        return Collections.unmodifiableMap(CUSTOM_STATE_MAPPERS);
    }
}
