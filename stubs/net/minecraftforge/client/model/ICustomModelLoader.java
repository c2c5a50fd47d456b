// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.ICustomModelLoader: a model loader a
// mod registers; it says which model locations it handles and loads the model for them.
package net.minecraftforge.client.model;

import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.util.ResourceLocation;

public interface ICustomModelLoader extends IResourceManagerReloadListener {

    boolean accepts(ResourceLocation modelLocation);

    IModel loadModel(ResourceLocation modelLocation) throws Exception;
}
