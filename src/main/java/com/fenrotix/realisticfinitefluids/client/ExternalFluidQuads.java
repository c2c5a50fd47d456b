/*
 * Builds and caches the baked quads that draw a fluid body around a pipe block on the client,
 * using the fluid index, face mask and four corner heights carried in an extended block state.
 * getQuads rounds the corner heights to steps and packs them, with the index and mask, into one
 * long key. It then asks a shared concurrent map for the quads and calls buildQuads only when that
 * key is missing. buildQuads looks up the fluid's still texture and emits a sloped top surface
 * with a downward copy, up to four side walls and a flat floor, skipping each face set in the
 * mask. clearCache empties the map, so later calls rebuild from the current fluid list and texture
 * map.
 */
package com.fenrotix.realisticfinitefluids.client;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;
import com.fenrotix.realisticfinitefluids.render.PipeFluidBakedModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.renderer.vertex.VertexFormatElement;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.client.model.pipeline.UnpackedBakedQuad;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-only holder of static methods; the private constructor keeps it from being instantiated.
 */
@SideOnly(Side.CLIENT)
public final class ExternalFluidQuads {

    /**
     * Small Z fighting bias for the external top cap.
     */
    private static final float TOP_CAP_OFFSET = 0.001F;

    private ExternalFluidQuads() {}

    /**
     * Each quad set depends only on the fluid type, the visible-face mask,
     * and the four corner heights quantized to 64 levels, so it is packed
     * into a single long and built once.
     */
    private static final Map<Long, List<BakedQuad>> QUAD_CACHE = new ConcurrentHashMap<>();

    /**
     * Clears the quad cache.
     */
    public static void clearCache() {
        QUAD_CACHE.clear();
    }

    public static List<BakedQuad> getQuads(IExtendedBlockState state) {
        Integer fluidIndex = state.getValue(BlockFluidPipe.EXTERNAL_FLUID_INDEX);
        Integer faces = state.getValue(BlockFluidPipe.EXTERNAL_FLUID_FACES);

        // A missing property or a negative fluid index means there is no outside fluid to draw,
        // and this path returns before touching the cache.
        if (fluidIndex == null || faces == null || fluidIndex < 0) {
            return Collections.emptyList();
        }

        int[] steps = new int[4];

        // Each height is rounded to the nearest step and clamped to 0..CORNER_HEIGHT_STEPS, and a
        // missing height counts as 0, so heights within half a step of each other share one cache
        // entry. Index 0 is read as northwest, 1 as northeast, 2 as southwest and 3 as southeast
        // by buildQuads.
        for (int i = 0; i < 4; i++) {
            Float height = state.getValue(References.LEVEL_CORNERS[i]);
            steps[i] = height == null ? 0
                    : Math.max(0, Math.min(PipeExternalFluid.CORNER_HEIGHT_STEPS,
                            Math.round(height.floatValue() * PipeExternalFluid.CORNER_HEIGHT_STEPS)));
        }

        // Bits 0-15 hold the fluid index, 16-22 the face mask and 23-50 four 7-bit steps, so keys
        // stay distinct only while the index fits in 16 bits and CORNER_HEIGHT_STEPS is at most
        // 127; for example index 3, mask 0 and all steps 0 give key 3.
        long cacheKey = (fluidIndex & 0xFFFFL)
                | ((long) (faces & 0x7F) << 16)
                | ((long) steps[0] << 23)
                | ((long) steps[1] << 30)
                | ((long) steps[2] << 37)
                | ((long) steps[3] << 44);

        // The stored list, even an empty one, is returned to every later caller with this key
        // until clearCache runs, so callers must not modify it.
        return QUAD_CACHE.computeIfAbsent(cacheKey,
                key -> buildQuads(fluidIndex, faces, steps));
    }

    private static List<BakedQuad> buildQuads(int fluidIndex, int faces, int[] steps) {
        NewFluidType liquid = FiniteFluidLogic.liquids.get(fluidIndex);

        if (liquid == null || !(liquid.flowingBlock instanceof IRealisticFiniteFluid)) {
            return Collections.emptyList();
        }

        Fluid fluid = ((IRealisticFiniteFluid) liquid.flowingBlock).getFluid();
        // The sprite is fetched by the still texture's name when the quads are built, so a cached
        // list keeps using that sprite until the cache is cleared.
        TextureAtlasSprite sprite = Minecraft.func_71410_x().func_147117_R()
                .func_110572_b(fluid.getStill().toString());

        float levelBase = PipeExternalFluid.CORNER_HEIGHT_STEPS;
        float northWest = steps[0] / levelBase;
        float northEast = steps[1] / levelBase;
        float southWest = steps[2] / levelBase;
        float southEast = steps[3] / levelBase;

        // With every corner at zero no face would have any height, so nothing is drawn, not even
        // the floor.
        if (northWest <= 0.0F && northEast <= 0.0F && southWest <= 0.0F && southEast <= 0.0F) {
            return Collections.emptyList();
        }

        List<BakedQuad> list = new ArrayList<>();

        float minU = sprite.func_94209_e();
        float maxU = sprite.func_94212_f();
        float minV = sprite.func_94206_g();
        float maxV = sprite.func_94210_h();

        // The surface is emitted twice: once facing up, and once with reversed winding facing
        // down, lowered by TOP_CAP_OFFSET so it shows from below without Z fighting. In x,z the
        // corners sit at northWest (0,0), northEast (1,0), southEast (1,1) and southWest (0,1).
        if (!isHidden(faces, EnumFacing.UP)) {
            UnpackedBakedQuad.Builder top = newExternalQuad(EnumFacing.UP, sprite);
            putExternalVertex(top, 0.0F, northWest, 0.0F, minU, minV);
            putExternalVertex(top, 0.0F, southWest, 1.0F, minU, maxV);
            putExternalVertex(top, 1.0F, southEast, 1.0F, maxU, maxV);
            putExternalVertex(top, 1.0F, northEast, 0.0F, maxU, minV);
            list.add(top.build());

            UnpackedBakedQuad.Builder bottom = newExternalQuad(EnumFacing.DOWN, sprite);
            putExternalVertex(bottom, 0.0F, northWest - TOP_CAP_OFFSET, 0.0F, minU, minV);
            putExternalVertex(bottom, 1.0F, northEast - TOP_CAP_OFFSET, 0.0F, maxU, minV);
            putExternalVertex(bottom, 1.0F, southEast - TOP_CAP_OFFSET, 1.0F, maxU, maxV);
            putExternalVertex(bottom, 0.0F, southWest - TOP_CAP_OFFSET, 1.0F, minU, maxV);
            list.add(bottom.build());
        }

        // botV is the sprite's bottom edge; walls pair it with topV so their texture is cut from
        // the lower part of the sprite instead of being stretched to the wall's height.
        float botV = sprite.func_94207_b(16.0D);

        // A wall is drawn only when at least one of its two top corners is above zero; with one
        // raised corner, two vertices meet at the floor and the quad shows as a triangle.
        if (!isHidden(faces, EnumFacing.NORTH) && (northWest > 0.0F || northEast > 0.0F)) {
            UnpackedBakedQuad.Builder side = newExternalQuad(EnumFacing.NORTH, sprite);
            putExternalVertex(side, 1.0F, 0.0F, 0.0F, maxU, botV);
            putExternalVertex(side, 0.0F, 0.0F, 0.0F, minU, botV);
            putExternalVertex(side, 0.0F, northWest, 0.0F, minU, topV(sprite, northWest));
            putExternalVertex(side, 1.0F, northEast, 0.0F, maxU, topV(sprite, northEast));
            list.add(side.build());
        }

        if (!isHidden(faces, EnumFacing.SOUTH) && (southWest > 0.0F || southEast > 0.0F)) {
            UnpackedBakedQuad.Builder side = newExternalQuad(EnumFacing.SOUTH, sprite);
            putExternalVertex(side, 0.0F, 0.0F, 1.0F, minU, botV);
            putExternalVertex(side, 1.0F, 0.0F, 1.0F, maxU, botV);
            putExternalVertex(side, 1.0F, southEast, 1.0F, maxU, topV(sprite, southEast));
            putExternalVertex(side, 0.0F, southWest, 1.0F, minU, topV(sprite, southWest));
            list.add(side.build());
        }

        if (!isHidden(faces, EnumFacing.WEST) && (northWest > 0.0F || southWest > 0.0F)) {
            UnpackedBakedQuad.Builder side = newExternalQuad(EnumFacing.WEST, sprite);
            putExternalVertex(side, 0.0F, 0.0F, 0.0F, minU, botV);
            putExternalVertex(side, 0.0F, 0.0F, 1.0F, maxU, botV);
            putExternalVertex(side, 0.0F, southWest, 1.0F, maxU, topV(sprite, southWest));
            putExternalVertex(side, 0.0F, northWest, 0.0F, minU, topV(sprite, northWest));
            list.add(side.build());
        }

        if (!isHidden(faces, EnumFacing.EAST) && (northEast > 0.0F || southEast > 0.0F)) {
            UnpackedBakedQuad.Builder side = newExternalQuad(EnumFacing.EAST, sprite);
            putExternalVertex(side, 1.0F, 0.0F, 1.0F, minU, botV);
            putExternalVertex(side, 1.0F, 0.0F, 0.0F, maxU, botV);
            putExternalVertex(side, 1.0F, northEast, 0.0F, maxU, topV(sprite, northEast));
            putExternalVertex(side, 1.0F, southEast, 1.0F, minU, topV(sprite, southEast));
            list.add(side.build());
        }

        // The floor sits at y 0, ignores the heights and is drawn whenever DOWN is not in the
        // mask.
        if (!isHidden(faces, EnumFacing.DOWN)) {
            UnpackedBakedQuad.Builder bottom = newExternalQuad(EnumFacing.DOWN, sprite);
            putExternalVertex(bottom, 0.0F, 0.0F, 0.0F, minU, minV);
            putExternalVertex(bottom, 1.0F, 0.0F, 0.0F, maxU, minV);
            putExternalVertex(bottom, 1.0F, 0.0F, 1.0F, maxU, maxV);
            putExternalVertex(bottom, 0.0F, 0.0F, 1.0F, minU, maxV);
            list.add(bottom.build());
        }

        return list;
    }

    /**
     * A set bit hides the face whose index equals the bit position; for example, a face with index
     * 2 is hidden when bit value 4 is set.
     */
    private static boolean isHidden(int faces, EnumFacing face) {
        return (faces & (1 << face.func_176745_a())) != 0;
    }

    /**
     * Height h maps to V at 16 * (1 - h) pixels into the sprite: h 1 gives the top edge, while h
     * 0.25 gives pixel 12, so a quarter-high wall shows the lowest quarter of the texture.
     */
    private static float topV(TextureAtlasSprite sprite, float height) {
        return sprite.func_94207_b(16.0D * (1.0D - height));
    }

    /**
     * The tint index lets a block color handler tint every face of the fluid.
     */
    private static UnpackedBakedQuad.Builder newExternalQuad(EnumFacing face, TextureAtlasSprite sprite) {
        UnpackedBakedQuad.Builder builder = new UnpackedBakedQuad.Builder(DefaultVertexFormats.field_176600_a);
        builder.setQuadOrientation(face);
        builder.setTexture(sprite);
        builder.setQuadTint(PipeFluidBakedModel.EXTERNAL_FLUID_TINT_INDEX);

        return builder;
    }

    /**
     * UnpackedBakedQuad.Builder moves to the next vertex only after one put per element of its
     * format, in format order, so every element gets a put even when it carries no data; four
     * calls complete one quad.
     */
    private static void putExternalVertex(UnpackedBakedQuad.Builder builder, float x, float y, float z,
            float u, float v) {
        VertexFormat format = builder.getVertexFormat();

        for (int i = 0; i < format.func_177345_h(); i++) {
            VertexFormatElement element = format.func_177348_c(i);

            switch (element.func_177375_c()) {
                case POSITION:
                    builder.put(i, new float[] {x, y, z, 1.0F});
                    break;
                case COLOR:
                    builder.put(i, new float[] {1.0F, 1.0F, 1.0F, 1.0F});
                    break;
                // Only the first UV set carries texture coordinates; any further UV set gets
                // zeros.
                case UV:
                    if (element.func_177369_e() == 0) {
                        builder.put(i, new float[] {u, v, 0.0F, 1.0F});
                    } else {
                        builder.put(i, new float[] {0.0F, 0.0F, 0.0F, 1.0F});
                    }

                    break;
                default:
                    builder.put(i, new float[0]);
                    break;
            }
        }
    }
}
