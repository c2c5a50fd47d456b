package com.fenrotix.realisticfinitefluids.render;

import com.fenrotix.realisticfinitefluids.client.ExternalFluidQuads;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.block.model.ItemCameraTransforms;
import net.minecraft.client.renderer.block.model.ItemOverrideList;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.client.MinecraftForgeClient;
import net.minecraftforge.common.property.IExtendedBlockState;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Wraps a base block model and adds the external fluid quads from
 * {@link ExternalFluidQuads} during the translucent render pass.
 */
@SideOnly(Side.CLIENT)
public class ExternalFluidBakedModel implements IBakedModel
{
    private final IBakedModel baseModel;
    /**
     * The render pass the base model's quads belong to (its block layer). The base model's
     * quads are returned only on this pass; the external-fluid quads are added on TRANSLUCENT.
     */
    private final BlockRenderLayer baseLayer;

    public ExternalFluidBakedModel(IBakedModel baseModel, BlockRenderLayer baseLayer)
    {
        this.baseModel = baseModel;
        this.baseLayer = baseLayer;
    }

    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand)
    {
        BlockRenderLayer layer = MinecraftForgeClient.getRenderLayer();
        // Outside a layer pass, the base quads are returned unchanged and no fluid shell is added.
        if (layer == null) return baseModel.func_188616_a(state, side, rand);

        // This is a fresh list on each call, so the base model's own list is never modified.
        List<BakedQuad> quads = new ArrayList<BakedQuad>();
        // Base geometry only on its own pass.
        if (layer == baseLayer) quads.addAll(baseModel.func_188616_a(state, side, rand));
        // The fluid shell draws only when enabled, on the TRANSLUCENT pass, for the unsided request.
        if (PipeFluidBakedModel.renderPipeExternalFluid
                && layer == BlockRenderLayer.TRANSLUCENT && side == null
                && state instanceof IExtendedBlockState)
            quads.addAll(ExternalFluidQuads
                    .getQuads((IExtendedBlockState) state));
        // On passes that are neither the base layer nor TRANSLUCENT, this list is empty.
        return quads;
    }

    @Override
    public boolean func_177555_b()
    {
        return baseModel.func_177555_b();
    }

    @Override
    public boolean func_177556_c()
    {
        return baseModel.func_177556_c();
    }

    public boolean func_188618_c()
    {
        return false;
    }

    @Override
    public TextureAtlasSprite func_177554_e()
    {
        return baseModel.func_177554_e();
    }

    @Override
    public ItemOverrideList func_188617_f() { return baseModel.func_188617_f(); }

    @Override
    public ItemCameraTransforms func_177552_f() { return baseModel.func_177552_f(); }
}
