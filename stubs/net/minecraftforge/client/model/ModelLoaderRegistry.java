// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.ModelLoaderRegistry: the registered
// custom model loaders, and loading a model through the loader that accepts its location.
package net.minecraftforge.client.model;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.util.ResourceLocation;

public class ModelLoaderRegistry {

    private static final Set<ICustomModelLoader> LOADERS = new LinkedHashSet<ICustomModelLoader>();

    public static void registerLoader(ICustomModelLoader loader) {
        LOADERS.add(loader);
    }

    /**
     * The model from the first registered loader that accepts the location, or null when no
     * custom loader accepts it (this stand-in reads no model files of its own).
     */
    @Nullable
    public static IModel getModel(ResourceLocation location) throws Exception {
        for (ICustomModelLoader loader : LOADERS) {
            if (loader.accepts(location)) {
                return loader.loadModel(location);
            }
        }
        return null;
    }
}
