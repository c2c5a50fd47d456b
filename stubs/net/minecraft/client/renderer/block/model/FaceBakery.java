// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.FaceBakery: bakes one
// face of a box (corners in model pixels, 0 to 16) into a quad in the item vertex format. The four
// vertices run counter-clockwise seen from outside the face; each gets its UV from the face's UV
// rectangle by where it lies on the face (with the UV rotation applied), a white colour and the
// face normal. Only the identity model rotation exists in this stand-in and the element rotation
// is always null, so neither moves the vertices.
package net.minecraft.client.renderer.block.model;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.EnumFacing;
import net.minecraftforge.client.model.pipeline.LightUtil;

import org.lwjgl.util.vector.Vector3f;

public class FaceBakery {

    public BakedQuad func_178414_a(Vector3f posFrom, Vector3f posTo, BlockPartFace face, TextureAtlasSprite sprite,
            EnumFacing facing, ModelRotation modelRotationIn, @Nullable BlockPartRotation partRotation,
            boolean uvLocked, boolean shade) {
        VertexFormat format = DefaultVertexFormats.field_176599_b;
        float x0 = posFrom.x / 16.0F;
        float y0 = posFrom.y / 16.0F;
        float z0 = posFrom.z / 16.0F;
        float x1 = posTo.x / 16.0F;
        float y1 = posTo.y / 16.0F;
        float z1 = posTo.z / 16.0F;

        // Each row: x, y, z, then s (0..1 across the face) and t (0..1 down the face).
        float[][] corners;
        switch (facing) {
            case DOWN:
                corners = new float[][] {
                        {x0, y0, z1, 0, 1}, {x0, y0, z0, 0, 0}, {x1, y0, z0, 1, 0}, {x1, y0, z1, 1, 1}};
                break;
            case UP:
                corners = new float[][] {
                        {x0, y1, z0, 0, 0}, {x0, y1, z1, 0, 1}, {x1, y1, z1, 1, 1}, {x1, y1, z0, 1, 0}};
                break;
            case NORTH:
                corners = new float[][] {
                        {x1, y1, z0, 1, 0}, {x1, y0, z0, 1, 1}, {x0, y0, z0, 0, 1}, {x0, y1, z0, 0, 0}};
                break;
            case SOUTH:
                corners = new float[][] {
                        {x0, y1, z1, 0, 0}, {x0, y0, z1, 0, 1}, {x1, y0, z1, 1, 1}, {x1, y1, z1, 1, 0}};
                break;
            case WEST:
                corners = new float[][] {
                        {x0, y1, z0, 0, 0}, {x0, y0, z0, 0, 1}, {x0, y0, z1, 1, 1}, {x0, y1, z1, 1, 0}};
                break;
            default: // EAST
                corners = new float[][] {
                        {x1, y1, z1, 1, 0}, {x1, y0, z1, 1, 1}, {x1, y0, z0, 0, 1}, {x1, y1, z0, 0, 0}};
                break;
        }

        float[] uvs = face.field_178243_e.field_178351_a;
        int quarterTurns = ((face.field_178243_e.field_178350_b / 90) % 4 + 4) % 4;
        float[] normal = {
                facing.func_82601_c(), facing.func_96559_d(), facing.func_82599_e()};

        int[] vertexData = new int[format.func_181719_f() * 4];
        for (int v = 0; v < 4; v++) {
            float s = corners[v][3];
            float t = corners[v][4];
            // Turning the UV rectangle by 90 degrees maps (s, t) to (t, 1 - s).
            for (int turn = 0; turn < quarterTurns; turn++) {
                float previousS = s;
                s = t;
                t = 1.0F - previousS;
            }
            float u = sprite.func_94214_a(uvs[0] + (uvs[2] - uvs[0]) * s);
            float vCoordinate = sprite.func_94207_b(uvs[1] + (uvs[3] - uvs[1]) * t);
            LightUtil.pack(new float[] {corners[v][0], corners[v][1], corners[v][2]}, vertexData, format, v, 0);
            LightUtil.pack(new float[] {1.0F, 1.0F, 1.0F, 1.0F}, vertexData, format, v, 1);
            LightUtil.pack(new float[] {u, vCoordinate}, vertexData, format, v, 2);
            LightUtil.pack(normal, vertexData, format, v, 3);
            LightUtil.pack(new float[0], vertexData, format, v, 4);
        }
        return new BakedQuad(vertexData, face.field_178245_c, facing, sprite, shade, format);
    }
}
