/*
 * Builds the quads for one face of an infinite lava source block. All four corner heights are
 * fixed at 1.0, and the map of neighbor states and an optional color come from the block's
 * extended state. All geometry is delegated to the shared RenderNewFluids, together with this
 * model's sprite and fluid index. Missing data gives an empty list instead of reaching the
 * renderer.
 */
package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.blocks.BlockNewInfiniteLavaSource;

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

public class BakedModelNewInfiniteLavaSource implements IBakedModel {

    private final RenderNewFluids renderer;
    private final TextureAtlasSprite sprite;
    private final int fluidIndex;

    public BakedModelNewInfiniteLavaSource(RenderNewFluids renderer, TextureAtlasSprite sprite, int fluidIndex) {
        this.renderer = renderer;
        this.sprite = sprite;
        this.fluidIndex = fluidIndex;
    }

    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand) {
        // A null side returns nothing, so every quad comes from calls that name a face; rand is
        // never read.
        if (state == null || side == null) return Collections.emptyList();
        // Only an extended state can carry the neighbor map and color read below.
        if (!(state instanceof IExtendedBlockState)) return Collections.emptyList();

        IExtendedBlockState ext = (IExtendedBlockState) state;

        // Every corner gets the same height, whatever the block's state holds, so the neighbor map
        // is the only value that can stop rendering here.
        Float h00 = 1.0f, h10 = 1.0f, h01 = 1.0f, h11 = 1.0f;
        Map<EnumFacing, IBlockState> neighborStates = ext.getValue(BlockNewInfiniteLavaSource.NEIGHBOR_STATES);
        // All bits set, so every channel is at full when FLUID_COLOR is absent.
        int color = 0xFFFFFFFF;
        Integer colorProp = ext.getValue(BlockNewInfiniteLavaSource.FLUID_COLOR);
        if (colorProp != null) color = colorProp;

        if (h00 == null || h10 == null || h01 == null || h11 == null || neighborStates == null)
            return Collections.emptyList();

        // The state, side, sprite and fluidIndex are passed through unchanged.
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
