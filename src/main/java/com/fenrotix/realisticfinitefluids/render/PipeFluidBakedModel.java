package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.client.ExternalFluidQuads;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.NewFluidType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.BlockPartFace;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemOverrideList;
import net.minecraft.client.renderer.block.model.ModelRotation;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.util.vector.Vector3f;

/**
 * Wraps a pipe's body model, splits its quads between the cutout and
 * translucent layers, and adds the contained fluid quads (plus external fluid
 * quads) in the {@link BlockRenderLayer#TRANSLUCENT} layer.
 *
 * <p><b>Fluid quad cache:</b> fluid quads are cached per
 * (fluidIndex, clamped level, open-face mask, joined-face mask).
 */
@SideOnly(Side.CLIENT)
public class PipeFluidBakedModel implements IBakedModel {

    public static final int FLUID_TINT_INDEX = 1;
    public static final int EXTERNAL_FLUID_TINT_INDEX = 2;

    /**
     * Render switches.
     * - renderPipeFluid: procedural fluid quads in PipeFluidBakedModel
     * - renderPipeExternalFluid: external fluid quads from ExternalFluidQuads
     */
    public static boolean renderPipeExternalFluid = true;
    public static boolean renderPipeFluid = true;

    private static final FaceBakery FACE_BAKERY = new FaceBakery();

    private final IBakedModel pipeModel;
    private final boolean isGlass;
    private final float innerMin;
    private final float innerMax;

    /**
     * Built quads depend only on the packed key below, so entries are shared by every pipe this
     * model renders and are never removed.
     */
    private final Map<Integer, List<BakedQuad>> fluidQuadCache = new ConcurrentHashMap<>();

    public PipeFluidBakedModel(IBakedModel pipeModel, boolean isGlass, float widthPixels, float wallPixels) {
        this.pipeModel = pipeModel;
        this.isGlass = isGlass;
        // Inner channel bounds in 0-16 model pixels: wall thickness is taken off each side of the
        // pipe width. With width 6 and wall 1: innerMin = 8-3+1 = 6, innerMax = 8+3-1 = 10.
        this.innerMin = 8.0f - widthPixels / 2.0f + wallPixels;
        this.innerMax = 8.0f + widthPixels / 2.0f - wallPixels;
    }

    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand) {
        // Null outside a per-layer block pass. The wrapped model's quads are then returned unsplit
        // and no fluid is added.
        BlockRenderLayer layer = MinecraftForgeClient.getRenderLayer();

        if (layer == null) {
            return pipeModel.func_188616_a(state, side, rand);
        }

        List<BakedQuad> quads = new ArrayList<>();
        for (BakedQuad quad : pipeModel.func_188616_a(state, side, rand)) {
            // Quads whose name string ends in "_flange" stay CUTOUT even on glass pipes. Every
            // other glass-pipe quad is TRANSLUCENT, and non-glass pipes are all CUTOUT, so each
            // quad lands in exactly one layer.
            boolean isGlassFace = isGlass && !quad.func_187508_a().func_94215_i().endsWith("_flange");
            BlockRenderLayer quadLayer = isGlassFace ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.CUTOUT;
            if (layer == quadLayer) {
                quads.add(quad);
            }
        }

        // Fluid quads carry no cull face, so they are added only on the side == null request;
        // adding them per side would repeat them. Collapsed pipes skip the inner fluid but still
        // get external fluid below.
        if (renderPipeFluid && layer == BlockRenderLayer.TRANSLUCENT && side == null
                && state instanceof IExtendedBlockState
                && !state.func_177229_b(BlockFluidPipe.COLLAPSED)) {
            quads.addAll(getFluidQuads((IExtendedBlockState) state));
        }

        if (renderPipeExternalFluid && layer == BlockRenderLayer.TRANSLUCENT && side == null
                && state instanceof IExtendedBlockState) {
            quads.addAll(ExternalFluidQuads.getQuads((IExtendedBlockState) state));
        }

        return quads;
    }

    // -------------------------------------------------------------------------
    // Fluid quad builder
    // -------------------------------------------------------------------------

    private List<BakedQuad> getFluidQuads(IExtendedBlockState state) {
        Integer fluidIndex = state.getValue(BlockFluidPipe.FLUID_INDEX);
        Integer level = state.getValue(BlockFluidPipe.FLUID_LEVEL);
        Integer joined = state.getValue(BlockFluidPipe.INNER_JOINED_FACES);

        // A missing property, a negative index or an empty pipe draws nothing. These cases return
        // before the cache and are not stored.
        if (fluidIndex == null || level == null || fluidIndex < 0 || level <= 0) {
            return Collections.emptyList();
        }

        // Pack all 6 open-by-face booleans into a single int bitmask (bits 0-5
        // follow the EnumFacing index order: DOWN=0, UP=1, NORTH=2, SOUTH=3,
        // WEST=4, EAST=5).
        int openMask = 0;
        for (EnumFacing f : EnumFacing.field_82609_l) {
            if (state.func_177229_b(BlockFluidPipe.OPEN_BY_FACE[f.func_176745_a()])) {
                openMask |= 1 << f.func_176745_a();
            }
        }
        // A missing joined value counts as no joins. Masking to six bits keeps it inside bits
        // 22-27 of the key.
        int joinedMask = (joined != null ? joined : 0) & 0x3F;
        // Levels above 8 all render as full and share one cache entry. 8 needs 4 bits, which fits
        // in bits 12-15.
        int clampedLevel = Math.min(level, 8);

        // Cache key: fluidIndex (bits 0-11) | level (from bit 12) |
        // openMask (from bit 16) | joinedMask (from bit 22).
        int cacheKey = fluidIndex | (clampedLevel << 12) | (openMask << 16) | (joinedMask << 22);
        // The lambda needs an effectively final copy, because openMask is reassigned in the loop
        // above.
        int finalOpenMask = openMask;

        // On a ConcurrentHashMap, chunk-build threads asking for the same key build its quads only
        // once.
        return fluidQuadCache.computeIfAbsent(
                cacheKey,
                k -> buildFluidQuads(fluidIndex, clampedLevel, finalOpenMask, joinedMask));
    }

    private List<BakedQuad> buildFluidQuads(int fluidIndex, int level, int openMask, int joinedMask) {
        NewFluidType nf = FiniteFluidLogic.liquids.get(fluidIndex);
        // An unknown index or a non-finite block yields an empty list, and that empty list is
        // cached under this key.
        if (nf == null || !(nf.flowingBlock instanceof IRealisticFiniteFluid)) {
            return Collections.emptyList();
        }

        Fluid fluid = ((IRealisticFiniteFluid) nf.flowingBlock).getFluid();
        TextureAtlasSprite sprite = Minecraft.func_71410_x()
                .func_147117_R()
                .func_110572_b(fluid.getStill().toString());

        boolean isFull = level >= 8;
        // Fluid surface height rises linearly inside the channel. Example: bounds 6..10, level 4
        // gives y = 6 + 4*4/8 = 8, and level 8 reaches innerMax.
        float y = innerMin + (innerMax - innerMin) * level / 8.0f;
        // The up arm is drawn only for a full core, so a partly filled pipe never shows fluid
        // above its surface. The down arm is drawn whenever DOWN is open.
        boolean fluidUp = isFull && isOpen(openMask, EnumFacing.UP);
        boolean fluidDown = isOpen(openMask, EnumFacing.DOWN);

        List<BakedQuad> quads = new ArrayList<>();

        // Core box: suppress faces with open connections.
        Set<EnumFacing> coreHidden = EnumSet.noneOf(EnumFacing.class);
        for (EnumFacing f : EnumFacing.field_176754_o) {
            if (isOpen(openMask, f)) {
                coreHidden.add(f);
            }
        }
        // The bottom of the core is hidden only when a down arm continues it. The top stays as the
        // visible surface unless an up arm continues it.
        if (fluidDown) {
            coreHidden.add(EnumFacing.DOWN);
        }
        if (fluidUp) {
            coreHidden.add(EnumFacing.UP);
        }

        // The core spans the inner channel horizontally and rises from the channel floor to the
        // fluid surface y.
        addBox(quads, sprite, innerMin, innerMin, innerMin, innerMax, y, innerMax, coreHidden, FLUID_TINT_INDEX);

        // Horizontal open connections: arm from block edge to core. The
        // core-facing face is hidden, and the outer face too when the joined
        // mask has that direction set.
        if (isOpen(openMask, EnumFacing.NORTH)) {
            // Side arms share the core's floor and surface height, so the fluid reads as one level
            // across connections.
            addBox(
                    quads,
                    sprite,
                    innerMin,
                    innerMin,
                    0f,
                    innerMax,
                    y,
                    innerMin,
                    armHiddenFaces(EnumFacing.NORTH, joinedMask),
                    FLUID_TINT_INDEX);
        }
        if (isOpen(openMask, EnumFacing.SOUTH)) {
            addBox(
                    quads,
                    sprite,
                    innerMin,
                    innerMin,
                    innerMax,
                    innerMax,
                    y,
                    16f,
                    armHiddenFaces(EnumFacing.SOUTH, joinedMask),
                    FLUID_TINT_INDEX);
        }
        if (isOpen(openMask, EnumFacing.WEST)) {
            addBox(
                    quads,
                    sprite,
                    0f,
                    innerMin,
                    innerMin,
                    innerMin,
                    y,
                    innerMax,
                    armHiddenFaces(EnumFacing.WEST, joinedMask),
                    FLUID_TINT_INDEX);
        }
        if (isOpen(openMask, EnumFacing.EAST)) {
            addBox(
                    quads,
                    sprite,
                    innerMax,
                    innerMin,
                    innerMin,
                    16f,
                    y,
                    innerMax,
                    armHiddenFaces(EnumFacing.EAST, joinedMask),
                    FLUID_TINT_INDEX);
        }

        // Vertical open connections: same approach for UP/DOWN arms.
        if (fluidDown) {
            // The down arm fills the full inner cross-section from the block bottom to the channel
            // floor, whatever the level.
            addBox(
                    quads,
                    sprite,
                    innerMin,
                    0f,
                    innerMin,
                    innerMax,
                    innerMin,
                    innerMax,
                    armHiddenFaces(EnumFacing.DOWN, joinedMask),
                    FLUID_TINT_INDEX);
        }
        if (fluidUp) {
            addBox(
                    quads,
                    sprite,
                    innerMin,
                    innerMax,
                    innerMin,
                    innerMax,
                    16f,
                    innerMax,
                    armHiddenFaces(EnumFacing.UP, joinedMask),
                    FLUID_TINT_INDEX);
        }

        return quads;
    }

    private static boolean isOpen(int openMask, EnumFacing f) {
        return (openMask & (1 << f.func_176745_a())) != 0;
    }

    /**
     * Returns the set of faces that should NOT be rendered for an open arm in
     * direction {@code armFace}.
     *
     * <ul>
     * <li>The face that touches the core box ({@code armFace.getOpposite()}) is
     * always hidden.</li>
     * <li>If the matching bit in {@code joinedMask} is set, the face in the
     * direction of the arm is also hidden.</li>
     * </ul>
     */
    private static Set<EnumFacing> armHiddenFaces(EnumFacing armFace, int joinedMask) {
        // The face against the core is always hidden, so no internal quad sits between arm and
        // core.
        Set<EnumFacing> hidden = EnumSet.of(armFace.func_176734_d());
        if ((joinedMask & (1 << armFace.func_176745_a())) != 0) {
            hidden.add(armFace);
        }
        return hidden;
    }

    /**
     * Adds six faces for an axis-aligned box. Faces listed in {@code hiddenFaces}
     * are omitted; all other faces are added normally. Boxes thinner than 0.01
     * on any axis are skipped.
     */
    private static void addBox(
            List<BakedQuad> out,
            TextureAtlasSprite sprite,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            Set<EnumFacing> hiddenFaces,
            int tintIndex) {
        // Skips zero-length arms, e.g. when an inner bound sits on the block edge, and surfaces
        // under 0.01 pixel high.
        if (y2 - y1 < 0.01f || x2 - x1 < 0.01f || z2 - z1 < 0.01f) {
            return;
        }

        Vector3f from = new Vector3f(x1, y1, z1);
        Vector3f to = new Vector3f(x2, y2, z2);

        for (EnumFacing face : EnumFacing.field_82609_l) {
            if (hiddenFaces.contains(face)) {
                continue;
            }

            float[] uv;
            switch (face) {
                // UV from the face's own coordinate plane: a horizontal face
                // (UP/DOWN) lies in the X-Z plane, so its UV comes from X and Z.
                case UP:
                case DOWN:
                    uv = new float[] { x1, z1, x2, z2 };
                    break;
                case NORTH:
                case SOUTH:
                    // Texture v runs downward, so heights are flipped: the top edge y2 maps to 16
                    // - y2.
                    uv = new float[] { x1, 16f - y2, x2, 16f - y1 };
                    break;
                default: // WEST, EAST
                    uv = new float[] { z1, 16f - y2, z2, 16f - y1 };
                    break;
            }

            // No cull face, so these quads are never dropped for a solid neighbour. The tint index
            // travels with the quad so the contained fluid (1) and the external fluid (2) are
            // coloured apart from the pipe body.
            BlockPartFace partFace = new BlockPartFace(null, tintIndex, "", new BlockFaceUV(uv, 0));
            out.add(FACE_BAKERY.func_178414_a(from, to, partFace, sprite, face, ModelRotation.X0_Y0, null, false, true));
        }
    }

    // -------------------------------------------------------------------------
    // Delegation
    // -------------------------------------------------------------------------

    @Override
    public boolean func_177555_b() {
        return pipeModel.func_177555_b();
    }

    @Override
    public boolean func_177556_c() {
        return pipeModel.func_177556_c();
    }

    @Override
    public boolean func_188618_c() {
        return false;
    }

    @Override
    public TextureAtlasSprite func_177554_e() {
        return pipeModel.func_177554_e();
    }

    @Override
    public ItemOverrideList func_188617_f() {
        return pipeModel.func_188617_f();
    }

    @Override
    public ItemCameraTransforms func_177552_f() {
        return pipeModel.func_177552_f();
    }
}
