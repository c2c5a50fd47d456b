// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.IModel: an unbaked model, which names
// the textures it needs and bakes into an IBakedModel for a model state and vertex format.
package net.minecraftforge.client.model;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.common.model.IModelState;

public interface IModel {

    /** The textures to stitch into the atlas before baking; none by default. */
    default Collection<ResourceLocation> getTextures() {
        return Collections.emptyList();
    }

    IBakedModel bake(IModelState state, VertexFormat format, Function<ResourceLocation, TextureAtlasSprite> bakedTextureGetter);
}
