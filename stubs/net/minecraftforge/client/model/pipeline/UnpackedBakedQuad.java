// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.pipeline.UnpackedBakedQuad: a baked
// quad built from unpacked float vertex data. The floats are kept and also packed into the quad's
// int vertex data in its vertex format (see LightUtil), so both views hold the same vertices.
package net.minecraftforge.client.model.pipeline;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.EnumFacing;

public class UnpackedBakedQuad extends BakedQuad {

    /** [vertex 0..3][element][component 0..3]. */
    protected final float[][][] unpackedData;

    public UnpackedBakedQuad(float[][][] unpackedData, int tint, EnumFacing orientation, TextureAtlasSprite texture,
            boolean applyDiffuseLighting, VertexFormat format) {
        super(pack(unpackedData, format), tint, orientation, texture, applyDiffuseLighting, format);
        this.unpackedData = unpackedData;
    }

    private static int[] pack(float[][][] unpackedData, VertexFormat format) {
        int[] packed = new int[format.func_181719_f() * 4];
        for (int v = 0; v < 4; v++) {
            for (int e = 0; e < format.func_177345_h(); e++) {
                LightUtil.pack(unpackedData[v][e], packed, format, v, e);
            }
        }
        return packed;
    }

    /** Collects the four vertices element by element, in format order, then builds the quad. */
    public static class Builder {

        private final VertexFormat format;
        private final float[][][] unpackedData;
        private int tint = -1;
        private EnumFacing orientation;
        private TextureAtlasSprite texture;
        private boolean applyDiffuseLighting = true;
        private int vertices = 0;
        private int elements = 0;

        public Builder(VertexFormat format) {
            this.format = format;
            this.unpackedData = new float[4][format.func_177345_h()][4];
        }

        public VertexFormat getVertexFormat() {
            return this.format;
        }

        public void setQuadTint(int tint) {
            this.tint = tint;
        }

        public void setQuadOrientation(EnumFacing orientation) {
            this.orientation = orientation;
        }

        public void setTexture(TextureAtlasSprite texture) {
            this.texture = texture;
        }

        public void setApplyDiffuseLighting(boolean diffuse) {
            this.applyDiffuseLighting = diffuse;
        }

        /**
         * Puts the next element of the current vertex. Up to four components are kept; missing
         * ones are 0. After the last element of a vertex the next vertex begins.
         */
        public void put(int element, float... data) {
            for (int i = 0; i < 4; i++) {
                this.unpackedData[this.vertices][element][i] = i < data.length ? data[i] : 0.0F;
            }
            this.elements++;
            if (this.elements == this.format.func_177345_h()) {
                this.vertices++;
                this.elements = 0;
            }
        }

        public UnpackedBakedQuad build() {
            if (this.vertices != 4 || this.elements != 0) {
                throw new IllegalStateException("not enough data: " + this.vertices + " vertices and "
                        + this.elements + " elements were put, a quad needs 4 whole vertices");
            }
            return new UnpackedBakedQuad(this.unpackedData, this.tint, this.orientation, this.texture,
                    this.applyDiffuseLighting, this.format);
        }
    }
}
