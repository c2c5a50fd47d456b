/*
 * Produces the block-face quads for a finite fluid in Classic mode, and a fluid item quad when no
 * block state is given. The constructor captures the sprites, the vertex format and the
 * perspective transforms. Each quad request reads the four corner heights, the neighbour map, the
 * flow direction and the still/gaseous flags from the extended state, picks a render style and
 * passes everything to one shared RenderNewFluidsClassic instance. The still flag read during a
 * quad request is kept in a field, and the particle texture getter uses it afterwards.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.References;
import com.fenrotix.realisticfinitefluids.interfaces.IRealisticFiniteFluid;
import com.fenrotix.realisticfinitefluids.logic.FiniteFluidLogic;
import com.fenrotix.realisticfinitefluids.logic.RealisticFiniteFluidFunctions;
import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.vecmath.Matrix4f;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.Vec3d;
import net.minecraftforge.client.model.PerspectiveMapWrapper;
import net.minecraftforge.common.model.IModelState;
import net.minecraftforge.common.model.TRSRTransformation;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.fluids.Fluid;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Render side of the Classic mode. The corner heights, neighbour states, flow direction
 * and still/gaseous flags are read from the extended block state and handed to
 * {@link RenderNewFluidsClassic}, so this model only fetches and renders.
 */
public class BakedModelFiniteFluidClassic implements IBakedModel
{
    /**
     * One renderer per model instance, reused for every block and item request.
     */
    private final RenderNewFluidsClassic renderer;
    private final TextureAtlasSprite spriteFlowing;
    private final TextureAtlasSprite spriteStill;
    private final Fluid fluid;

    /**
     * Written only by func_188616_a when a block state with all corner heights and neighbours
     * present is rendered, so it reflects the most recent such state. Until then it is false and
     * the particle texture is the flowing sprite.
     */
    private boolean isStill;

    protected final ImmutableMap<ItemCameraTransforms.TransformType, TRSRTransformation> transforms;
    protected final VertexFormat vertexFormat;

    public BakedModelFiniteFluidClassic(VertexFormat vertexFormatIn, IModelState transformsIn, TextureAtlasSprite spriteFlowingIn, TextureAtlasSprite spriteStillIn, Fluid fluidIn)
    {
        this.renderer = new RenderNewFluidsClassic();
        this.spriteFlowing = spriteFlowingIn;
        this.spriteStill = spriteStillIn;
        this.fluid = fluidIn;
        // Converts the model state into a per-camera-type transform map once, so handlePerspective
        // only looks values up.
        this.transforms = PerspectiveMapWrapper.getTransforms(transformsIn);
        this.vertexFormat = vertexFormatIn;
    }

    /**
     * Returns a list of quads for rendering.
     */
    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand)
    {
        // Stays -1 (every ARGB bit set) when the fluid reports no colour.
        int color = -1;
        Integer colorFluid = fluid.getColor();
        if (colorFluid != null)
        {
            color = colorFluid;
        }

        // A null state means no block is being drawn, so the still sprite is used for the item
        // form.
        if (state == null)
            return renderer.renderItemFluid(vertexFormat, color, spriteStill);

        // Only sided quads are produced. The general (unsided) request gets nothing, so faces are
        // not emitted twice.
        if (side == null) return Collections.emptyList();

        // Anything other than an extended state of a finite-fluid block yields no quads.
        if ((state instanceof IExtendedBlockState) && RealisticFiniteFluidFunctions.getBlock(null, null, state) instanceof IRealisticFiniteFluid)
        {
            IExtendedBlockState extState = (IExtendedBlockState) state;
            // The index is looked up from the fluid name on every call and passed through to the
            // renderer.
            int fluidStateIndex = FiniteFluidLogic.GeneralPurposeLogic.getFluidIndex(fluid.getName());

            Float levelCorner1 = extState.getValue(References.LEVEL_CORNERS[0]);
            Float levelCorner2 = extState.getValue(References.LEVEL_CORNERS[1]);
            Float levelCorner3 = extState.getValue(References.LEVEL_CORNERS[2]);
            Float levelCorner4 = extState.getValue(References.LEVEL_CORNERS[3]);

            Map<EnumFacing, IBlockState> neighborStates = extState.getValue(References.NEIGHBOR_STATES);
            Vec3d flowDirection = extState.getValue(References.FLOW_DIRECTION);

            // All four corners and the neighbour map must be present. flowDirection is not checked
            // and may reach the renderer as null.
            if(levelCorner1 != null && levelCorner2 != null && levelCorner3 != null && levelCorner4 != null && neighborStates != null)
            {
                // Boolean.TRUE.equals treats a missing flag as false instead of unboxing null.
                this.isStill = Boolean.TRUE.equals(extState.getValue(References.IS_STILL));
                boolean isGaseous = Boolean.TRUE.equals(extState.getValue(References.IS_GASEOUS));

                float c1 = levelCorner1;
                float c2 = levelCorner2;
                float c3 = levelCorner3;
                float c4 = levelCorner4;

                RenderNewFluidsClassic.FluidRenderStyle style;
                if (isGaseous)
                {
                    // Gases fill the whole block; the volume drives the style instead of the corner heights
                    int gasVolume = RealisticFiniteFluidFunctions.getVolume(null, null, state);
                    style = RenderNewFluidsClassic.FluidRenderStyle.forGas(this.isStill, gasVolume);
                    // For example, stored corners of 0.25 are replaced by 1.0 here, so a gas cell
                    // always renders as a full cube.
                    c1 = c2 = c3 = c4 = 1.0f;
                }
                else
                {
                    style = RenderNewFluidsClassic.FluidRenderStyle.forLiquid(this.isStill);
                }

                return renderer.renderFluidBlock(state, c1, c2, c3, c4, neighborStates, color, fluidStateIndex,
                        spriteFlowing, spriteStill, side, flowDirection, style);
            }
            else return Collections.emptyList();
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Whether to use smooth lighting.
     */
    @Override
    public boolean func_177555_b()
    {
        return true;
    }

    @Override
    public boolean func_177556_c()
    {
        return false;
    }

    public boolean func_188618_c()
    {
        return false;
    }

    /**
     * Returns the particle texture: the still sprite for still fluid, the flowing one otherwise.
     */
    @Override
    public TextureAtlasSprite func_177554_e()
    {
        // Depends on the isStill value left by the last qualifying quad request, not on any
        // particular block.
        return isStill ? spriteStill : spriteFlowing;
    }

    @Override
    public ItemOverrideList func_188617_f() {return ItemOverrideList.field_188022_a;}

    /**
     * Applies the model state's transform for the given camera transform type.
     *
     * @param cameraTransformType The {@link ItemCameraTransforms.TransformType} being applied.
     * @return The model after applying the transformations.
     */
    public Pair<? extends IBakedModel, Matrix4f> handlePerspective(ItemCameraTransforms.TransformType cameraTransformType)
    {
        // Returns this model paired with the matrix stored for the given camera type in the
        // precomputed map.
        return PerspectiveMapWrapper.handlePerspective(this, this.transforms, cameraTransformType);
    }
}
