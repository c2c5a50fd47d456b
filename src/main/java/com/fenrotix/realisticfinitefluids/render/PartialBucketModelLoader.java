/*
 * Turns a partial bucket stack into a model location named by its fluid and whole level count,
 * lists all such locations for registration, and hands Forge models that bake the fluid's textures
 * into a finite fluid model. getModelLocation and getAllModelLocations both build names through
 * location, so the variants they produce have the same form. accepts claims the partial bucket's
 * locations, and loadModel reads the fluid back out of the variant.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.items.ItemPartialBucket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.ICustomModelLoader;
import net.minecraftforge.client.model.IModel;
import net.minecraftforge.common.model.IModelState;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Models of the partial bucket: one location per fluid and whole level, variant
 * "fluid=NAME,level=N", each drawn as the fluid's item quad. An empty partial bucket shows the
 * vanilla empty bucket.
 */
@SideOnly(Side.CLIENT)
public class PartialBucketModelLoader implements ICustomModelLoader {

    private static final ResourceLocation PARTIAL_BUCKET = new ResourceLocation("realisticfinitefluids", "partial_bucket");

    public static final ModelResourceLocation EMPTY = new ModelResourceLocation("minecraft:bucket", "inventory");

    public static ModelResourceLocation getModelLocation(ItemStack stack) {
        final FluidStack contents = ItemPartialBucket.getFluidStack(stack);
        // Levels round down and are capped at MAX_LEVELS. A null stack, or an amount under one
        // level, gives 0 and so EMPTY; the ternary below never touches contents then.
        final int levels = contents == null ? 0
                : Math.min(contents.amount / ItemPartialBucket.MB_PER_LEVEL, ItemPartialBucket.MAX_LEVELS);
        return levels <= 0 ? EMPTY : location(contents.getFluid().getName(), levels);
    }

    public static ResourceLocation[] getAllModelLocations() {
        final List<ResourceLocation> locations = new ArrayList<ResourceLocation>();
        // The list holds EMPTY plus one entry per registered fluid for each level from 1 to
        // MAX_LEVELS, which is 1 + fluids × MAX_LEVELS in all.
        locations.add(EMPTY);
        for (String fluidName : FluidRegistry.getRegisteredFluids().keySet()) {
            for (int levels = 1; levels <= ItemPartialBucket.MAX_LEVELS; levels++) {
                locations.add(location(fluidName, levels));
            }
        }
        return locations.toArray(new ResourceLocation[0]);
    }

    private static ModelResourceLocation location(String fluidName, int levels) {
        // loadModel parses this exact form back, so the two must change together.
        return new ModelResourceLocation(PARTIAL_BUCKET, "fluid=" + fluidName + ",level=" + levels);
    }

    @Override
    public boolean accepts(ResourceLocation modelLocation) {
        // Only the namespace and path are compared, so every fluid/level variant comes here. Plain
        // ResourceLocations are refused because loadModel casts to ModelResourceLocation.
        return modelLocation instanceof ModelResourceLocation
                && modelLocation.func_110624_b().equals(PARTIAL_BUCKET.func_110624_b())
                && modelLocation.func_110623_a().equals(PARTIAL_BUCKET.func_110623_a());
    }

    @Override
    public IModel loadModel(ResourceLocation modelLocation) {
        final String variant = ((ModelResourceLocation) modelLocation).func_177518_c();
        // "fluid=water,level=3" yields "water". The level is dropped, so every level of a fluid
        // bakes the same model.
        final String fluidName = variant.substring("fluid=".length(), variant.lastIndexOf(",level="));
        return new FluidItemModel(FluidRegistry.getFluid(fluidName));
    }

    /**
     * Nothing is cached, so a resource reload has nothing to clear.
     */
    @Override
    public void func_110549_a(IResourceManager resourceManager) {
    }

    private static class FluidItemModel implements IModel {
        private final Fluid fluid;

        FluidItemModel(Fluid fluid) {
            this.fluid = fluid;
        }

        @Override
        public Collection<ResourceLocation> getTextures() {
            // Both sprites are listed so that bakedTextureGetter can resolve them in bake.
            return Arrays.asList(fluid.getStill(), fluid.getFlowing());
        }

        @Override
        public IBakedModel bake(IModelState state, VertexFormat format,
                                Function<ResourceLocation, TextureAtlasSprite> bakedTextureGetter) {
            return new BakedModelFiniteFluidClassic(format, state, bakedTextureGetter.apply(fluid.getFlowing()),
                    bakedTextureGetter.apply(fluid.getStill()), fluid);
        }
    }
}
