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
 * Baked model wrapper for the advanced fluid pump block (same approach as
 * {@link PipeFluidBakedModel}). Without a render layer all quads are returned. In
 * world, the translucent layer is the {@code advanced_pump_tank} quads plus the
 * external fluid quads, the opaque layer is everything else.
 */
@SideOnly(Side.CLIENT)
public class AdvancedPumpBakedModel implements IBakedModel {
  /** Sprite name marking quads that belong to the translucent layer. */
  private static final String TRANSLUCENT_TEXTURE_NAME = "advanced_pump_tank";

  private final IBakedModel baseModel;

  /**
   * Only the quad lists are changed; every other model property comes from baseModel.
   */
  public AdvancedPumpBakedModel(IBakedModel baseModel) {
    this.baseModel = baseModel;
  }

  @Override
  public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand) {
    BlockRenderLayer layer = MinecraftForgeClient.getRenderLayer();
    List<BakedQuad> allQuads = this.baseModel.func_188616_a(state, side, rand);

    // No layer hint: return every quad unfiltered.
    if (layer == null) {
      return allQuads;
    }

    boolean wantTranslucent = layer == BlockRenderLayer.TRANSLUCENT;
    List<BakedQuad> layerQuads = new ArrayList<>();
    for (BakedQuad quad : allQuads) {
      // A quad is a tank quad only if it has a sprite whose name contains "advanced_pump_tank".
      // Any layer other than TRANSLUCENT gets every non-tank quad, including quads with no sprite.
      boolean isTankQuad = quad.func_187508_a() != null
          && quad.func_187508_a().func_94215_i().contains(TRANSLUCENT_TEXTURE_NAME);
      if (isTankQuad == wantTranslucent) {
        layerQuads.add(quad);
      }
    }

    // External fluid quads are generated from the extended state, not baked.
    if (wantTranslucent && side == null && state instanceof IExtendedBlockState
        && PipeFluidBakedModel.renderPipeExternalFluid) {
      layerQuads.addAll(ExternalFluidQuads.getQuads((IExtendedBlockState) state));
    }
    return layerQuads;
  }

  @Override
  public boolean func_177555_b() {
    return this.baseModel.func_177555_b();
  }

  @Override
  public boolean func_177556_c() {
    return this.baseModel.func_177556_c();
  }

  @Override
  public boolean func_188618_c() {
    return false;
  }

  @Override
  public TextureAtlasSprite func_177554_e() {
    return this.baseModel.func_177554_e();
  }

  @Override
  public ItemOverrideList func_188617_f() {
    return this.baseModel.func_188617_f();
  }

  @Override
  public ItemCameraTransforms func_177552_f() {
    return this.baseModel.func_177552_f();
  }
}
