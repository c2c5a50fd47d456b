// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.SimpleBakedModel: a baked
// model read from a model file: its quads without a cull face, its quads per cull face, and its
// particle sprite.
package net.minecraft.client.renderer.block.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.EnumFacing;

public class SimpleBakedModel implements IBakedModel {

    protected final List<BakedQuad> generalQuads = new ArrayList<BakedQuad>();
    protected final Map<EnumFacing, List<BakedQuad>> faceQuads = new EnumMap<EnumFacing, List<BakedQuad>>(EnumFacing.class);
    protected final TextureAtlasSprite texture;

    public SimpleBakedModel(TextureAtlasSprite particleTexture) {
        this.texture = particleTexture;
        for (EnumFacing facing : EnumFacing.field_82609_l) {
            this.faceQuads.put(facing, new ArrayList<BakedQuad>());
        }
    }

    /** Adds a quad, culled against the given face (or never culled when that is null). */
    public void addQuad(@Nullable EnumFacing cullFace, BakedQuad quad) {
        (cullFace == null ? this.generalQuads : this.faceQuads.get(cullFace)).add(quad);
    }

    @Override
    public List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand) {
        return side == null ? this.generalQuads : this.faceQuads.get(side);
    }

    @Override
    public boolean func_177555_b() {
        return true;
    }

    @Override
    public boolean func_177556_c() {
        return true;
    }

    @Override
    public boolean func_188618_c() {
        return false;
    }

    @Override
    public TextureAtlasSprite func_177554_e() {
        return this.texture;
    }

    @Override
    public ItemOverrideList func_188617_f() {
        return ItemOverrideList.field_188022_a;
    }
}
