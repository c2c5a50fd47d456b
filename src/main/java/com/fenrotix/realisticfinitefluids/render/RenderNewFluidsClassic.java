package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.renderer.vertex.VertexFormatElement;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.model.pipeline.UnpackedBakedQuad;

/**
 * Builds baked quads for a finite fluid block from its four corner heights.
 * <p>
 * The top surface is drawn unless the block above holds the same fluid; side faces
 * are drawn against known neighbors that do not hold the same fluid.
 */
public class RenderNewFluidsClassic {

    /** Render knobs derived from a fluid's type and state. */
    public static final class FluidRenderStyle {
        /** 0..1 opacity applied to the fluid tint. */
        public final float alpha;
        /** True to tile the still texture on the sides and top; false to use the flowing texture. */
        public final boolean useStillTexture;
        /** Fraction of the side-face UV span sampled (0..1), for the flowing texture. */
        public final float sideTextureFraction;
        /** True to use the opposite flow angle. */
        public final boolean invertFlowDirection;
        /** Scale of the flowing texture's UV offsets along the flow direction. */
        public final float flowStitchFactor;
        /** True to emit a downward-facing copy of the top surface just below it. */
        public final boolean renderBottomCap;

        private FluidRenderStyle(
                float alpha,
                boolean useStillTexture,
                float sideTextureFraction,
                boolean invertFlowDirection,
                float flowStitchFactor,
                boolean renderBottomCap) {
            this.alpha = alpha;
            this.useStillTexture = useStillTexture;
            this.sideTextureFraction = sideTextureFraction;
            this.invertFlowDirection = invertFlowDirection;
            this.flowStitchFactor = flowStitchFactor;
            this.renderBottomCap = renderBottomCap;
        }

        /** Liquid style: opaque, with a bottom cap under the surface. */
        public static FluidRenderStyle forLiquid(boolean isStill) {
            // Still blocks always use the still texture, and so does every block when
            // dynamicOrStaticTexture is off. Only the flowing texture samples part of the side
            // span (0.55).
            boolean useStillTexture = isStill || !FiniteFluidLogic.dynamicOrStaticTexture;
            float sideTextureFraction = useStillTexture ? 1.0F : 0.55F;
            return new FluidRenderStyle(1.0F, useStillTexture, sideTextureFraction, false, 0.25F, true);
        }

        /** Gas style: opacity from level, inverted flow direction, no bottom cap. */
        public static FluidRenderStyle forGas(boolean isStill, int literalLevel) {
            // Opacity rises by 0.1 per level. For example, literalLevel 7 gives 1.0, 4 gives 0.7
            // and 0 gives 0.3.
            float alpha = 1.0F - (7 - literalLevel) / 10.0F;
            boolean useStillTexture = isStill || !FiniteFluidLogic.dynamicOrStaticTexture;
            float sideTextureFraction = useStillTexture ? 1.0F : 0.55F;
            return new FluidRenderStyle(alpha, useStillTexture, sideTextureFraction, true, 0.25F, false);
        }
    }

    /**
     * Convert a finite fluid block plus its corner heights into baked quads.
     *
     * @param state              the fluid block state
     * @param h000               height at corner (min x, min z)
     * @param h100               height at corner (max x, min z)
     * @param h010               height at corner (min x, max z)
     * @param h110               height at corner (max x, max z)
     * @param neighborStates     states of the neighbor blocks, keyed by side
     * @param color              RGB fluid tint
     * @param fluidIndex         fluid index used for adjacency culling
     * @param spriteFlowing      flowing texture sprite
     * @param spriteStill        still texture sprite
     * @param sideRequested      null to build all faces, or a side to build just one
     * @param flow              calculated flow direction vector, or null
     * @param style             opacity, texture and flow settings
     */
    public List<BakedQuad> renderFluidBlock(
            IBlockState state,
            float h000, float h100, float h010, float h110,
            Map<EnumFacing, IBlockState> neighborStates,
            int color,
            int fluidIndex,
            TextureAtlasSprite spriteFlowing,
            TextureAtlasSprite spriteStill,
            EnumFacing sideRequested,
            Vec3d flow,
            FluidRenderStyle style) {

        List<BakedQuad> quads = new ArrayList<BakedQuad>();
        // The tint is computed once and shared by every vertex of every quad built below.
        float[] rgba = colorToRgba(color, style.alpha);

        // The side sprite and its UV sub-span are fixed once per block, so all side faces sample
        // the same region.
        TextureAtlasSprite sideSprite = style.useStillTexture ? spriteStill : spriteFlowing;
        float sU0 = sideSprite.func_94209_e(), sV0 = sideSprite.func_94206_g();
        // A fraction of 1 or more uses the sprite's own far bounds, so the span never goes past
        // the sprite. With 0.55, the span ends 55% of the way from sU0.
        float sU1 = style.sideTextureFraction >= 1.0F ? sideSprite.func_94212_f()
                : sU0 + (sideSprite.func_94212_f() - sU0) * style.sideTextureFraction;
        float sV1 = style.sideTextureFraction >= 1.0F ? sideSprite.func_94210_h()
                : sV0 + (sideSprite.func_94210_h() - sV0) * style.sideTextureFraction;

        for (EnumFacing side : EnumFacing.field_82609_l) {
            // When a single side is requested, the other faces are skipped, so the list may come
            // back empty.
            if (sideRequested != null && side != sideRequested) continue;

            // A missing UP entry is treated as air, so the top is still drawn. A
            // missing side entry draws no side (see the continue below).
            if (side == EnumFacing.UP) {
                IBlockState above = neighborStates.get(EnumFacing.UP);
                Block aboveBlock = (above != null)
                        ? RealisticFiniteFluidFunctions.getBlock(null, null, above) : Blocks.field_150350_a;
                if (shouldRenderAgainst(aboveBlock, fluidIndex)) {
                    addTopQuads(quads, state, h000, h100, h010, h110, rgba, spriteFlowing, spriteStill, flow, style);
                }
            } else {
                IBlockState neighbor = neighborStates.get(side);
                if (neighbor == null) continue;
                Block neighborBlock = RealisticFiniteFluidFunctions.getBlock(null, null, neighbor);
                // Faces between two blocks of the same fluid index are culled.
                if (!shouldRenderAgainst(neighborBlock, fluidIndex)) continue;
                BakedQuad sideQuad = buildSideQuad(side, h000, h100, h010, h110, rgba, sideSprite, sU0, sV0, sU1, sV1);
                // Null only comes from the default branch of buildSideQuad, and UP never reaches
                // it.
                if (sideQuad != null) quads.add(sideQuad);
            }
        }

        return quads;
    }

    private boolean shouldRenderAgainst(Block neighbor, int fluidIndex) {
        // Air always gets a face. Any other block gets one only when its fluid index
        // differs.
        if (neighbor == Blocks.field_150350_a) return true;
        return FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(neighbor) != fluidIndex;
    }

    private void addTopQuads(
            List<BakedQuad> quads,
            IBlockState state,
            float h000, float h100, float h010, float h110,
            float[] rgba,
            TextureAtlasSprite spriteFlowing,
            TextureAtlasSprite spriteStill,
            Vec3d flow,
            FluidRenderStyle style) {

        TextureAtlasSprite sprite;
        float[] uv; // corners nw, sw, se, ne

        if (style.useStillTexture) {
            sprite = spriteStill;
            float u0 = sprite.func_94209_e(), v0 = sprite.func_94206_g();
            float u1 = sprite.func_94212_f(), v1 = sprite.func_94210_h();
            // The still texture is mapped axis-aligned over the whole sprite, in the same nw, sw,
            // se, ne order as the vertices below.
            uv = new float[] { u0, v0, u0, v1, u1, v1, u1, v0 };
        } else {
            sprite = spriteFlowing;
            float angle = computeFlowAngle(flow, style.invertFlowDirection);
            // BlockLiquid blocks always use 0.25, whatever the style says.
            boolean isVanillaLiquid = RealisticFiniteFluidFunctions.getBlock(null, null, state) instanceof BlockLiquid;
            float stitch = isVanillaLiquid ? 0.25F : style.flowStitchFactor;
            float sinFlow = (float) Math.sin(angle) * stitch;
            float cosFlow = (float) Math.cos(angle) * stitch;
            // Each corner sits at 8 plus a rotated offset, where stitch scales the radius. At
            // angle 0 with stitch 0.25 the corners land at 4 and 12, sampling the middle half of
            // the sprite.
            uv = new float[] {
                    sprite.func_94214_a(8 + (-cosFlow - sinFlow) * 16.0F), sprite.func_94207_b(8 + (-cosFlow + sinFlow) * 16.0F),
                    sprite.func_94214_a(8 + (-cosFlow + sinFlow) * 16.0F), sprite.func_94207_b(8 + ( cosFlow + sinFlow) * 16.0F),
                    sprite.func_94214_a(8 + ( cosFlow + sinFlow) * 16.0F), sprite.func_94207_b(8 + ( cosFlow - sinFlow) * 16.0F),
                    sprite.func_94214_a(8 + ( cosFlow - sinFlow) * 16.0F), sprite.func_94207_b(8 + (-cosFlow - sinFlow) * 16.0F)
            };
        }

        // Top face: h000 at (0,0), h010 at (0,1), h110 at (1,1), h100 at (1,0).
        UnpackedBakedQuad.Builder top = newQuadBuilder(EnumFacing.UP, sprite);
        // The vertex order must match the uv pairs: (0,0), (0,1), (1,1), (1,0) in x/z.
        putVertex(top, 0.0F, h000, 0.0F, rgba, uv[0], uv[1]);
        putVertex(top, 0.0F, h010, 1.0F, rgba, uv[2], uv[3]);
        putVertex(top, 1.0F, h110, 1.0F, rgba, uv[4], uv[5]);
        putVertex(top, 1.0F, h100, 0.0F, rgba, uv[6], uv[7]);
        quads.add(top.build());

        if (style.renderBottomCap) {
            // The cap lists the same corners in reverse order so its front faces down. Each corner
            // keeps its own UV, so the texture lines up with the top.
            UnpackedBakedQuad.Builder bottom = newQuadBuilder(EnumFacing.DOWN, sprite);
            // The cap sits TOP_CAP_OFFSET below the top so the two quads never share a plane.
            putVertex(bottom, 0.0F, h000 - TOP_CAP_OFFSET, 0.0F, rgba, uv[0], uv[1]);
            putVertex(bottom, 1.0F, h100 - TOP_CAP_OFFSET, 0.0F, rgba, uv[6], uv[7]);
            putVertex(bottom, 1.0F, h110 - TOP_CAP_OFFSET, 1.0F, rgba, uv[4], uv[5]);
            putVertex(bottom, 0.0F, h010 - TOP_CAP_OFFSET, 1.0F, rgba, uv[2], uv[3]);
            quads.add(bottom.build());
        }
    }

    private float computeFlowAngle(Vec3d flow, boolean invertFlowDirection) {
        // With no flow, or a flow below MINIMUM_FLOW_MAGNITUDE, the angle is 0. Only x and z are
        // used.
        if (flow == null) return 0.0F;
        float fx = (float) flow.field_72450_a;
        float fz = (float) flow.field_72449_c;
        float mag = (float) Math.sqrt(fx * fx + fz * fz);
        if (mag <= MINIMUM_FLOW_MAGNITUDE) return 0.0F;
        // Negating both atan2 arguments turns the angle by half a turn. For example, flow (0,0,1)
        // gives 0 normally and pi when inverted.
        return invertFlowDirection ? (float) Math.atan2(fx, -fz) : (float) Math.atan2(-fx, fz);
    }

    private BakedQuad buildSideQuad(
            EnumFacing side,
            float h000, float h100, float h010, float h110,
            float[] rgba,
            TextureAtlasSprite sprite,
            float u0, float v0, float u1, float v1) {

        UnpackedBakedQuad.Builder b = newQuadBuilder(side, sprite);
        switch (side) {
            case NORTH:
                // Each side's top edge uses the two corner heights on that edge, and its bottom
                // sits at y=0. V runs from v1 at the bottom to v0 at the top whatever the height,
                // so a low side shows the whole span squeezed.
                putVertex(b, 1.0F, 0.0F, 0.0F, rgba, u1, v1);
                putVertex(b, 0.0F, 0.0F, 0.0F, rgba, u0, v1);
                putVertex(b, 0.0F, h000, 0.0F, rgba, u0, v0);
                putVertex(b, 1.0F, h100, 0.0F, rgba, u1, v0);
                break;
            case SOUTH:
                putVertex(b, 0.0F, 0.0F, 1.0F, rgba, u0, v1);
                putVertex(b, 1.0F, 0.0F, 1.0F, rgba, u1, v1);
                putVertex(b, 1.0F, h110, 1.0F, rgba, u1, v0);
                putVertex(b, 0.0F, h010, 1.0F, rgba, u0, v0);
                break;
            case WEST:
                putVertex(b, 0.0F, 0.0F, 0.0F, rgba, u0, v1);
                putVertex(b, 0.0F, 0.0F, 1.0F, rgba, u1, v1);
                putVertex(b, 0.0F, h010, 1.0F, rgba, u1, v0);
                putVertex(b, 0.0F, h000, 0.0F, rgba, u0, v0);
                break;
            case EAST:
                putVertex(b, 1.0F, 0.0F, 1.0F, rgba, u0, v1);
                putVertex(b, 1.0F, 0.0F, 0.0F, rgba, u1, v1);
                putVertex(b, 1.0F, h100, 0.0F, rgba, u1, v0);
                putVertex(b, 1.0F, h110, 1.0F, rgba, u0, v0);
                break;
            case DOWN:
                // Corner heights do not apply to the bottom face; emit a flat cap at y=0.
                putVertex(b, 0.0F, 0.0F, 0.0F, rgba, u0, v0);
                putVertex(b, 1.0F, 0.0F, 0.0F, rgba, u1, v0);
                putVertex(b, 1.0F, 0.0F, 1.0F, rgba, u1, v1);
                putVertex(b, 0.0F, 0.0F, 1.0F, rgba, u0, v1);
                break;
            // This branch is reached only by UP, which the caller builds separately as the top
            // surface.
            default:
                return null;
        }
        return b.build();
    }

    /**
     * A single flat quad with the still texture, used for the fluid item.
     */
    public List<BakedQuad> renderItemFluid(VertexFormat format, int color, TextureAtlasSprite spriteStill) {
        List<BakedQuad> quads = new ArrayList<BakedQuad>();
        float[] rgba = colorToRgba(color, 1.0F);
        float u0 = spriteStill.func_94209_e(), v0 = spriteStill.func_94206_g();
        float u1 = spriteStill.func_94212_f(), v1 = spriteStill.func_94210_h();

        // This quad uses the caller's format and tint index 0, unlike block quads, which use
        // newQuadBuilder and set no tint index.
        UnpackedBakedQuad.Builder b = new UnpackedBakedQuad.Builder(format);
        b.setQuadOrientation(EnumFacing.UP);
        b.setTexture(spriteStill);
        b.setQuadTint(0);
        // The quad lies flat in the z=0 plane, x and y from 0 to 1, with u mirrored so x=0 gets
        // u1.
        putVertex(b, 0.0F, 0.0F, 0.0F, rgba, u1, v0);
        putVertex(b, 1.0F, 0.0F, 0.0F, rgba, u0, v0);
        putVertex(b, 1.0F, 1.0F, 0.0F, rgba, u0, v1);
        putVertex(b, 0.0F, 1.0F, 0.0F, rgba, u1, v1);
        quads.add(b.build());
        return quads;
    }

    private UnpackedBakedQuad.Builder newQuadBuilder(EnumFacing face, TextureAtlasSprite sprite) {
        UnpackedBakedQuad.Builder builder = new UnpackedBakedQuad.Builder(DefaultVertexFormats.field_176600_a);
        builder.setQuadOrientation(face);
        builder.setTexture(sprite);
        return builder;
    }

    /** Decompose an RGB int into a float RGBA array with the given alpha. */
    private static float[] colorToRgba(int argb, float alpha) {
        // Only the low 24 bits are read, and the top byte is ignored in favour of alpha. For
        // example, 0x3F76E4 gives r 63/255, g 118/255 and b 228/255.
        float r = ((argb >> 16) & 255) / 255.0F;
        float g = ((argb >> 8) & 255) / 255.0F;
        float b = (argb & 255) / 255.0F;
        return new float[] { r, g, b, alpha };
    }

    /** Write one vertex, supplying data for every element of the builder's vertex format. */
    private void putVertex(UnpackedBakedQuad.Builder builder, float x, float y, float z,
                           float[] rgba, float u, float v) {
        for (int e = 0; e < builder.getVertexFormat().func_177345_h(); e++) {
            VertexFormatElement element = builder.getVertexFormat().func_177348_c(e);
            switch (element.func_177375_c()) {
                case POSITION:
                    // A w of 1 is written for the position.
                    builder.put(e, x, y, z, 1.0F);
                    break;
                case COLOR:
                    builder.put(e, rgba[0], rgba[1], rgba[2], rgba[3]);
                    break;
                case UV:
                    // Only UV set 0 carries texture coordinates; any other UV set is zeroed.
                    if (element.func_177369_e() == 0) {
                        builder.put(e, u, v, 0.0F, 1.0F);
                    } else {
                        builder.put(e, 0.0F, 0.0F, 0.0F, 1.0F);
                    }
                    break;
                case NORMAL:
                    // Every quad gets the normal (0,1,0), whatever its facing.
                    builder.put(e, 0.0F, 1.0F, 0.0F, 0.0F);
                    break;
                default:
                    // Any other element gets a put with no data.
                    builder.put(e);
                    break;
            }
        }
    }

    /** Distance the downward-facing cap is placed below the top surface. */
    private static final float TOP_CAP_OFFSET = 0.001F;
    /** Flow vector magnitudes at or below this render an unangled (0 degree) texture. */
    private static final float MINIMUM_FLOW_MAGNITUDE = 0.0001F;

}
