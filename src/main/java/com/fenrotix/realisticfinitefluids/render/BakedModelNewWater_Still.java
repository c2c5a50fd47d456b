/*
 * Builds the quads for one face of a still water block. Four corner heights, a map of neighbor
 * states and an optional color are read from the extended properties of BlockNewWater_Still. All
 * geometry is delegated to the shared RenderNewFluids, together with this model's sprite and fluid
 * index. If any height or the neighbor map is absent, the list is empty and the renderer is never
 * called with a null.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.blocks.BlockNewWater_Still;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.common.property.IExtendedBlockState;

public class BakedModelNewWater_Still implements IBakedModel {

    private final RenderNewFluids renderer;
    private final TextureAtlasSprite sprite;
    private final int fluidIndex;

    public BakedModelNewWater_Still(RenderNewFluids renderer, TextureAtlasSprite sprite, int fluidIndex) {
        this.renderer = renderer;
        this.sprite = sprite;
        this.fluidIndex = fluidIndex;
    }

    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand) {
        // A null side returns nothing, so every quad comes from calls that name a face; rand is
        // never read.
        if (state == null || side == null) return Collections.emptyList();
        // Only an extended state can carry the corner heights read below.
        if (!(state instanceof IExtendedBlockState)) return Collections.emptyList();

        IExtendedBlockState ext = (IExtendedBlockState) state;

        // The corners are named h followed by x then z, where 1 means east for x and south for z:
        // h10 is NE and h01 is SW.
        Float h00 = ext.getValue(BlockNewWater_Still.HEIGHT_NW);
        Float h10 = ext.getValue(BlockNewWater_Still.HEIGHT_NE);
        Float h01 = ext.getValue(BlockNewWater_Still.HEIGHT_SW);
        Float h11 = ext.getValue(BlockNewWater_Still.HEIGHT_SE);
        Map<EnumFacing, IBlockState> neighborStates = ext.getValue(BlockNewWater_Still.NEIGHBOR_STATES);
        // All bits set, so every channel is at full when FLUID_COLOR is absent.
        int color = 0xFFFFFFFF;
        Integer colorProp = ext.getValue(BlockNewWater_Still.FLUID_COLOR);
        if (colorProp != null) color = colorProp;

        if (h00 == null || h10 == null || h01 == null || h11 == null || neighborStates == null)
            return Collections.emptyList();

        // The heights are passed in the order NW, NE, SW, SE; state, side, sprite and fluidIndex
        // are passed on unchanged.
        return renderer.renderBlockNewFluid(state, h00, h10, h01, h11,
                neighborStates, color, fluidIndex, sprite, side);
    }

    @Override public boolean func_177555_b() { return true; }
    @Override public boolean func_177556_c() { return false; }
    @Override public boolean func_188618_c() { return false; }
    /**
     * Reports the same sprite that this model hands to the renderer.
     */
    @Override public TextureAtlasSprite func_177554_e() { return sprite; }
    @Override public ItemCameraTransforms func_177552_f() { return ItemCameraTransforms.field_178357_a; }
    @Override public ItemOverrideList func_188617_f() { return ItemOverrideList.field_188022_a; }
}
