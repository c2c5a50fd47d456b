// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.ModelManager (with the
// loading Forge's ModelLoader does and the state lookup of BlockModelShapes): fires the model registry
// event, maps every block state to its model location (a mod's state mapper, or the registry name
// with the state's properties sorted by name, "normal" without properties) and every item to its
// locations (registered variants, else the registry name with "inventory"); loads each location's
// model (through a custom loader that accepts it, an item model file for "inventory", else the
// blockstate file: a plain variant, or Forge's format with "defaults" and one entry per property
// value); registers the models' textures and every fluid's still and flowing texture (as Forge does)
// in the block atlas and stitches it; bakes; fires the model bake event; and reports the locations
// still without a model, which then draw with the missing model (a cube with the missing sprite).
// Model files: "parent", "textures" ("#name" references), and "elements" (from, to, faces with
// texture, uv (whole sprite when absent), cullface, tintindex); the parent "item/generated" gives one
// flat square per "layerN" texture (no image data is read). Element rotations and a variant's own
// rotation are not read; Forge's submodels add their models' boxes, turned by their x and y.
package net.minecraft.client.renderer.block.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import javax.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.ItemMeshDefinition;
import net.minecraft.client.renderer.block.statemap.IStateMapper;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureMap;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.RegistrySimple;
import net.minecraftforge.client.event.ModelBakeEvent;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.model.IModel;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.model.ModelLoaderRegistry;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.model.IModelState;
import net.minecraftforge.common.model.TRSRTransformation;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

import org.lwjgl.util.vector.Vector3f;

/**
 * Gathers model locations from block state mappers (or defaultLocations) and from item variants,
 * then loads each location once through loadModel. Parsed files and merged blockstate variants are
 * cached in the static FILES and VARIANT_MODELS, so every instance shares them. Textures from all
 * loaded models are registered before the atlas is stitched, and baking runs only after stitching,
 * because the sprite function reads the stitched atlas. An identity map bakes each IModel once, so
 * locations that share a variant share one baked model. load must run before func_174953_a or
 * getModelForState, since missingModel stays null until then and lookups fall back to it.
 */
public class ModelManager {

    private static final FaceBakery FACE_BAKERY = new FaceBakery();
    private static final Map<String, JsonObject> FILES = new HashMap<String, JsonObject>();
    private static final Map<String, IModel> VARIANT_MODELS = new HashMap<String, IModel>();

    private final TextureMap atlas;
    private final RegistrySimple<ModelResourceLocation, IBakedModel> modelRegistry =
            new RegistrySimple<ModelResourceLocation, IBakedModel>();
    private final Map<IBlockState, ModelResourceLocation> stateLocations = new HashMap<IBlockState, ModelResourceLocation>();
    private IBakedModel missingModel;

    public ModelManager(TextureMap atlas) {
        this.atlas = atlas;
    }

    /** Loads, stitches and bakes every model; returns one summary line per namespace with missing models. */
    public List<String> load() {
        Set<ModelResourceLocation> locations = new LinkedHashSet<ModelResourceLocation>();
        MinecraftForge.EVENT_BUS.post(new ModelRegistryEvent());
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            IStateMapper mapper = ModelLoader.getCustomStateMappers().get(block);
            Map<IBlockState, ModelResourceLocation> map = mapper != null ? mapper.func_178130_a(block) : defaultLocations(block);
            this.stateLocations.putAll(map);
            locations.addAll(map.values());
        }
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            Set<ResourceLocation> variants = ModelBakery.getRegisteredItemVariants().get(item);
            if (variants == null) {
                locations.add(new ModelResourceLocation(item.getRegistryName(), "inventory"));
            } else {
                for (ResourceLocation variant : variants) {
                    locations.add(variant instanceof ModelResourceLocation ? (ModelResourceLocation) variant
                            : new ModelResourceLocation(variant, "inventory"));
                }
            }
        }

        Map<ModelResourceLocation, IModel> models = new LinkedHashMap<ModelResourceLocation, IModel>();
        Set<ResourceLocation> textures = new LinkedHashSet<ResourceLocation>();
        for (Fluid fluid : FluidRegistry.getRegisteredFluids().values()) {
            textures.add(fluid.getStill());
            textures.add(fluid.getFlowing());
        }
        Set<IModel> seen = Collections.newSetFromMap(new java.util.IdentityHashMap<IModel, Boolean>());
        for (ModelResourceLocation location : locations) {
            IModel model;
            try {
                model = loadModel(location);
            } catch (Exception e) {
                System.out.println("[Client] Exception loading model for " + location + ": " + e);
                model = null;
            }
            if (model != null) {
                models.put(location, model);
                if (seen.add(model)) {
                    textures.addAll(model.getTextures());
                }
            }
        }
        for (ResourceLocation texture : textures) {
            this.atlas.func_174942_a(texture);
        }
        this.atlas.stitch();
        Function<ResourceLocation, TextureAtlasSprite> sprites = texture -> this.atlas.func_110572_b(texture.toString());
        Map<IModel, IBakedModel> baked = new java.util.IdentityHashMap<IModel, IBakedModel>();
        for (Map.Entry<ModelResourceLocation, IModel> entry : models.entrySet()) {
            this.modelRegistry.func_82595_a(entry.getKey(), baked.computeIfAbsent(entry.getValue(),
                    model -> model.bake(TRSRTransformation.identity(), DefaultVertexFormats.field_176599_b, sprites)));
        }
        this.missingModel = missingCube(this.atlas.func_174944_f());
        MinecraftForge.EVENT_BUS.post(new ModelBakeEvent(this.modelRegistry));

        Map<String, List<String>> missing = new TreeMap<String, List<String>>();
        for (ModelResourceLocation location : locations) {
            if (this.modelRegistry.func_82594_a(location) == null) {
                missing.computeIfAbsent(location.func_110624_b(), k -> new ArrayList<String>()).add(location.toString());
            }
        }
        List<String> report = new ArrayList<String>();
        report.add("Models: " + locations.size() + " locations, " + this.modelRegistry.func_148742_b().size()
                + " models in the registry, " + this.atlas.getStitchedSprites().size() + " sprites stitched");
        for (Map.Entry<String, List<String>> entry : missing.entrySet()) {
            List<String> names = entry.getValue();
            report.add("Missing models in " + entry.getKey() + ": " + names.size() + " ("
                    + String.join(", ", names.subList(0, Math.min(5, names.size()))) + (names.size() > 5 ? ", ..." : "") + ")");
        }
        return report;
    }

    public RegistrySimple<ModelResourceLocation, IBakedModel> getModelRegistry() {
        return this.modelRegistry;
    }

    /** The model for the state's location, or the missing model. */
    public IBakedModel getModelForState(IBlockState state) {
        return this.func_174953_a(this.stateLocations.get(state));
    }

    /** getModel: the model at the location, or the missing model. */
    public IBakedModel func_174953_a(@Nullable ModelResourceLocation location) {
        IBakedModel model = location == null ? null : this.modelRegistry.func_82594_a(location);
        return model == null ? this.missingModel : model;
    }

    /** The location an item stack draws with: its mesh definition, its model per metadata, or its default. */
    public ModelResourceLocation getItemLocation(ItemStack stack) {
        Item item = stack.func_77973_b();
        ItemMeshDefinition mesh = ModelLoader.getCustomMeshDefinitions().get(item);
        if (mesh != null) {
            return mesh.func_178113_a(stack);
        }
        Map<Integer, ModelResourceLocation> byMeta = ModelLoader.getCustomModelLocations().get(item);
        ModelResourceLocation location = byMeta == null ? null : byMeta.get(stack.func_77960_j());
        return location != null ? location : new ModelResourceLocation(item.getRegistryName(), "inventory");
    }

    private static Map<IBlockState, ModelResourceLocation> defaultLocations(Block block) {
        Map<IBlockState, ModelResourceLocation> map = new LinkedHashMap<IBlockState, ModelResourceLocation>();
        for (IBlockState state : block.func_176194_O().getValidStates()) {
            Map<String, String> values = new TreeMap<String, String>();
            for (Map.Entry<IProperty<?>, Comparable<?>> entry : state.getProperties().entrySet()) {
                values.put(entry.getKey().getName(), valueName(entry.getKey(), entry.getValue()));
            }
            StringBuilder variant = new StringBuilder();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                variant.append(variant.length() > 0 ? "," : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
            map.put(state, new ModelResourceLocation(block.getRegistryName(), variant.length() > 0 ? variant.toString() : "normal"));
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String valueName(IProperty property, Comparable value) {
        return property.getName(value);
    }

    // ---- loading ----

    @Nullable
    private static IModel loadModel(ModelResourceLocation location) throws Exception {
        IModel custom = ModelLoaderRegistry.getModel(location);
        if (custom != null) {
            return custom;
        }
        String namespace = location.func_110624_b();
        if ("inventory".equals(location.func_177518_c())) {
            JsonObject item = read(namespace, "models/item/" + location.func_110623_a());
            if (item != null) {
                return JsonModel.load(item, namespace, new JsonObject());
            }
        }
        String file = "blockstates/" + location.func_110623_a();
        JsonObject blockstate = read(namespace, file);
        List<JsonObject> parts = blockstate == null ? null : variant(blockstate, location.func_177518_c());
        if (parts == null) {
            return null;
        }
        // Variants with the same settings share one model (baked once).
        StringBuilder key = new StringBuilder(namespace).append(':').append(file);
        for (JsonObject part : parts.subList(1, parts.size())) {
            key.append('|').append(part);
        }
        if (!VARIANT_MODELS.containsKey(key.toString())) {
            JsonObject variant = new JsonObject();
            for (JsonObject part : parts) {
                merge(variant, part);
            }
            JsonObject json = null;
            ResourceLocation model = variant.has("model") ? new ResourceLocation(variant.get("model").getAsString()) : null;
            if (model != null) {
                json = read(model.func_110624_b(), "models/block/" + model.func_110623_a());
            }
            JsonObject textures = variant.has("textures") ? variant.getAsJsonObject("textures") : new JsonObject();
            JsonModel loaded = json == null ? null : JsonModel.load(json, model.func_110624_b(), textures);
            // Forge's submodels: each adds its model's boxes, turned by its x and y.
            for (Map.Entry<String, JsonElement> entry : variant.has("submodel") && loaded != null
                    ? variant.getAsJsonObject("submodel").entrySet() : new JsonObject().entrySet()) {
                JsonObject sub = entry.getValue().getAsJsonObject();
                ResourceLocation subModel = new ResourceLocation(sub.get("model").getAsString());
                JsonModel part = JsonModel.load(read(subModel.func_110624_b(), "models/block/" + subModel.func_110623_a()),
                        subModel.func_110624_b(), textures);
                loaded.addTurned(part.elements, sub.has("x") ? sub.get("x").getAsInt() / 90 : 0,
                        sub.has("y") ? sub.get("y").getAsInt() / 90 : 0);
            }
            VARIANT_MODELS.put(key.toString(), loaded);
        }
        return VARIANT_MODELS.get(key.toString());
    }

    /**
     * A variant's settings, to merge in order: the defaults (or nothing), then the exact variant key,
     * or (Forge's format) one entry per property value; null when the file has no such variant.
     */
    @Nullable
    private static List<JsonObject> variant(JsonObject blockstate, String variant) {
        JsonObject variants = blockstate.getAsJsonObject("variants");
        List<JsonObject> parts = new ArrayList<JsonObject>();
        parts.add(blockstate.has("defaults") ? blockstate.getAsJsonObject("defaults") : new JsonObject());
        if (variants.has(variant)) {
            parts.add(first(variants.get(variant)));
            return parts;
        }
        if (!blockstate.has("forge_marker")) {
            return null;
        }
        for (String pair : variant.split(",")) {
            String[] keyValue = pair.split("=", 2);
            JsonElement property = variants.get(keyValue[0]);
            if (keyValue.length != 2 || property == null || !property.isJsonObject()
                    || !property.getAsJsonObject().has(keyValue[1])) {
                return null;
            }
            parts.add(first(property.getAsJsonObject().get(keyValue[1])));
        }
        return parts;
    }

    private static JsonObject first(JsonElement element) {
        // For an array of variant entries this stub always takes the first, while Minecraft builds
        // a weighted model that picks among all of them.
        return element.isJsonArray() ? element.getAsJsonArray().get(0).getAsJsonObject() : element.getAsJsonObject();
    }

    /** Copies the settings into the merged variant; texture and submodel entries add to those already there. */
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            if ("textures".equals(entry.getKey()) || "submodel".equals(entry.getKey())) {
                JsonObject merged = new JsonObject();
                for (JsonObject source : new JsonObject[] {into.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject()}) {
                    for (Map.Entry<String, JsonElement> setting : source == null ? new JsonObject().entrySet() : source.entrySet()) {
                        merged.add(setting.getKey(), setting.getValue());
                    }
                }
                into.add(entry.getKey(), merged);
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /** A resource file's JSON (read once, never changed), or null when there is no such file. */
    @Nullable
    private static JsonObject read(String namespace, String path) throws Exception {
        String name = "assets/" + namespace + "/" + path + ".json";
        if (FILES.containsKey(name)) {
            return FILES.get(name);
        }
        JsonObject json = null;
        InputStream in = ModelManager.class.getClassLoader().getResourceAsStream(name);
        if (in != null) {
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                json = new JsonParser().parse(reader).getAsJsonObject();
            }
        }
        FILES.put(name, json);
        return json;
    }

    private static IBakedModel missingCube(TextureAtlasSprite sprite) {
        SimpleBakedModel model = new SimpleBakedModel(sprite);
        for (EnumFacing facing : EnumFacing.field_82609_l) {
            BlockPartFace face = new BlockPartFace(facing, -1, "missingno", new BlockFaceUV(new float[] {0, 0, 16, 16}, 0));
            model.addQuad(facing, FACE_BAKERY.func_178414_a(new Vector3f(0, 0, 0), new Vector3f(16, 16, 16), face, sprite,
                    facing, ModelRotation.X0_Y0, null, false, true));
        }
        return model;
    }

    /** A model read from a model file and its parents. */
    private static final class JsonModel implements IModel {
        private final Map<String, String> textures = new HashMap<String, String>();
        private JsonArray elements;
        private boolean generated;

        static JsonModel load(JsonObject json, String namespace, JsonObject extraTextures) throws Exception {
            JsonModel model = new JsonModel();
            List<JsonObject> chain = new ArrayList<JsonObject>();
            JsonObject current = json;
            String currentNamespace = namespace;
            while (current != null) {
                chain.add(current);
                if (current.has("elements") && model.elements == null) {
                    model.elements = current.getAsJsonArray("elements");
                }
                if (!current.has("parent")) {
                    break;
                }
                ResourceLocation parent = new ResourceLocation(current.get("parent").getAsString());
                if (parent.func_110623_a().equals("item/generated") || parent.func_110623_a().equals("builtin/generated")) {
                    model.generated = true;
                    break;
                }
                currentNamespace = parent.func_110624_b();
                current = read(currentNamespace, "models/" + parent.func_110623_a());
                if (current == null) {
                    return null;
                }
            }
            Collections.reverse(chain);
            for (JsonObject link : chain) {
                if (link.has("textures")) {
                    for (Map.Entry<String, JsonElement> entry : link.getAsJsonObject("textures").entrySet()) {
                        model.textures.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            }
            for (Map.Entry<String, JsonElement> entry : extraTextures.entrySet()) {
                model.textures.put(entry.getKey(), entry.getValue().getAsString());
            }
            return model;
        }

        /**
         * Adds the boxes, each turned as a whole about the block's centre by quarter turns: first
         * about X (a turn takes north to down), then about Y (a turn takes north to east).
         */
        void addTurned(JsonArray boxes, int xTurns, int yTurns) {
            JsonArray all = new JsonArray();
            all.addAll(this.elements != null ? this.elements : new JsonArray());
            for (JsonElement box : boxes) {
                JsonObject element = box.getAsJsonObject();
                float[] a = turn(vector(element.getAsJsonArray("from")), 8.0F, xTurns, yTurns);
                float[] b = turn(vector(element.getAsJsonArray("to")), 8.0F, xTurns, yTurns);
                JsonArray from = new JsonArray();
                JsonArray to = new JsonArray();
                for (int axis = 0; axis < 3; axis++) {
                    from.add(Math.min(a[axis], b[axis]));
                    to.add(Math.max(a[axis], b[axis]));
                }
                JsonObject faces = new JsonObject();
                for (Map.Entry<String, JsonElement> face : element.getAsJsonObject("faces").entrySet()) {
                    JsonObject turned = new JsonObject();
                    merge(turned, face.getValue().getAsJsonObject());
                    if (turned.has("cullface")) {
                        turned.addProperty("cullface", turn(EnumFacing.byName(turned.get("cullface").getAsString()), xTurns, yTurns).func_176610_l());
                    }
                    faces.add(turn(EnumFacing.byName(face.getKey()), xTurns, yTurns).func_176610_l(), turned);
                }
                JsonObject copy = new JsonObject();
                copy.add("from", from);
                copy.add("to", to);
                copy.add("faces", faces);
                all.add(copy);
            }
            this.elements = all;
        }

        private static EnumFacing turn(EnumFacing facing, int xTurns, int yTurns) {
            float[] v = turn(new Vector3f(facing.func_82601_c(), facing.func_96559_d(), facing.func_82599_e()), 0.0F, xTurns, yTurns);
            for (EnumFacing candidate : EnumFacing.field_82609_l) {
                if (candidate.func_82601_c() == Math.round(v[0]) && candidate.func_96559_d() == Math.round(v[1])
                        && candidate.func_82599_e() == Math.round(v[2])) {
                    return candidate;
                }
            }
            return facing;
        }

        private static float[] turn(Vector3f point, float centre, int xTurns, int yTurns) {
            float x = point.x - centre;
            float y = point.y - centre;
            float z = point.z - centre;
            for (int i = 0; i < (xTurns % 4 + 4) % 4; i++) {
                float previousY = y;
                y = z;
                z = -previousY;
            }
            for (int i = 0; i < (yTurns % 4 + 4) % 4; i++) {
                float previousX = x;
                x = -z;
                z = previousX;
            }
            return new float[] {x + centre, y + centre, z + centre};
        }

        /** The texture a "#name" reference (or a plain name) comes to, or null when it stays unresolved. */
        @Nullable
        private ResourceLocation texture(String reference) {
            String name = reference;
            for (int depth = 0; name != null && name.startsWith("#") && depth < 16; depth++) {
                name = this.textures.get(name.substring(1));
            }
            return name == null || name.startsWith("#") ? null : new ResourceLocation(name);
        }

        @Override
        public Collection<ResourceLocation> getTextures() {
            Set<ResourceLocation> used = new LinkedHashSet<ResourceLocation>();
            for (String key : this.textures.keySet()) {
                ResourceLocation texture = this.texture("#" + key);
                if (texture != null) {
                    used.add(texture);
                }
            }
            return used;
        }

        @Override
        public IBakedModel bake(IModelState state, VertexFormat format, Function<ResourceLocation, TextureAtlasSprite> sprites) {
            ResourceLocation particle = this.texture("#particle");
            if (particle == null && !this.getTextures().isEmpty()) {
                particle = this.getTextures().iterator().next();
            }
            SimpleBakedModel model = new SimpleBakedModel(sprites.apply(particle != null ? particle : new ResourceLocation("missingno")));
            for (int layer = 0; this.generated && this.textures.containsKey("layer" + layer); layer++) {
                TextureAtlasSprite sprite = sprites.apply(this.texture("#layer" + layer));
                for (EnumFacing facing : new EnumFacing[] {EnumFacing.NORTH, EnumFacing.SOUTH}) {
                    BlockPartFace face = new BlockPartFace(null, layer, "#layer" + layer, new BlockFaceUV(new float[] {0, 0, 16, 16}, 0));
                    model.addQuad(null, FACE_BAKERY.func_178414_a(new Vector3f(0, 0, 7.5F), new Vector3f(16, 16, 8.5F), face,
                            sprite, facing, ModelRotation.X0_Y0, null, false, false));
                }
            }
            for (int i = 0; this.elements != null && i < this.elements.size(); i++) {
                JsonObject element = this.elements.get(i).getAsJsonObject();
                Vector3f from = vector(element.getAsJsonArray("from"));
                Vector3f to = vector(element.getAsJsonArray("to"));
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject("faces").entrySet()) {
                    JsonObject json = entry.getValue().getAsJsonObject();
                    EnumFacing facing = EnumFacing.byName(entry.getKey());
                    EnumFacing cullFace = json.has("cullface") ? EnumFacing.byName(json.get("cullface").getAsString()) : null;
                    // A face without "uv" gets the whole sprite here, while Minecraft derives
                    // default UVs from where the element's box lies on that face.
                    float[] uv = {0, 0, 16, 16};
                    for (int k = 0; json.has("uv") && k < 4; k++) {
                        uv[k] = json.getAsJsonArray("uv").get(k).getAsFloat();
                    }
                    String texture = json.get("texture").getAsString();
                    // The UV rotation is always 0 and every element face is baked with shading on,
                    // so a face's "rotation" and an element's "shade" are ignored here, while
                    // Minecraft reads both.
                    BlockPartFace face = new BlockPartFace(cullFace, json.has("tintindex") ? json.get("tintindex").getAsInt() : -1,
                            texture, new BlockFaceUV(uv, 0));
                    ResourceLocation location = this.texture(texture);
                    model.addQuad(cullFace, FACE_BAKERY.func_178414_a(from, to, face,
                            sprites.apply(location != null ? location : new ResourceLocation("missingno")),
                            facing, ModelRotation.X0_Y0, null, false, true));
                }
            }
            return model;
        }

        private static Vector3f vector(JsonArray array) {
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat());
        }
    }
}
