// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.BlockFaceUV: the UV
// rectangle of a model face in sprite pixels (u1, v1, u2, v2, 0 to 16) and its rotation in degrees.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {

    public float[] field_178351_a;
    public final int field_178350_b;

    public BlockFaceUV(float[] uvsIn, int rotationIn) {
        this.field_178351_a = uvsIn;
        this.field_178350_b = rotationIn;
    }
}
