// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.BakedQuad (with Forge's
// additions): one baked quad. It holds the packed vertex data of its four vertices in the given
// vertex format, the tint index, the face, the sprite and the diffuse-lighting flag.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.EnumFacing;

public class BakedQuad {

    protected final int[] vertexData;
    protected final int tintIndex;
    protected final EnumFacing face;
    protected final TextureAtlasSprite sprite;
    protected final VertexFormat format;
    protected final boolean applyDiffuseLighting;

    public BakedQuad(int[] vertexDataIn, int tintIndexIn, EnumFacing faceIn, TextureAtlasSprite spriteIn,
            boolean applyDiffuseLighting, VertexFormat format) {
        this.vertexData = vertexDataIn;
        this.tintIndex = tintIndexIn;
        this.face = faceIn;
        this.sprite = spriteIn;
        this.applyDiffuseLighting = applyDiffuseLighting;
        this.format = format;
    }

    public TextureAtlasSprite func_187508_a() {
        return this.sprite;
    }

    /** The packed vertex data: four vertices, each {@code format.func_181719_f()} ints long. */
    public int[] func_178209_a() {
        return this.vertexData;
    }

    public boolean func_178212_b() {
        return this.tintIndex != -1;
    }

    public int func_178211_c() {
        return this.tintIndex;
    }

    public EnumFacing func_178210_d() {
        return this.face;
    }

    public VertexFormat getFormat() {
        return this.format;
    }

    public boolean shouldApplyDiffuseLighting() {
        return this.applyDiffuseLighting;
    }
}
