// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.block.model.BlockPartFace: one face
// of a model element: the face it is culled against (or null), its tint index, its texture
// variable and its UV rectangle.
package net.minecraft.client.renderer.block.model;

import javax.annotation.Nullable;

import net.minecraft.util.EnumFacing;

public class BlockPartFace {

    @Nullable
    public final EnumFacing field_178244_b;
    public final int field_178245_c;
    public final String field_178242_d;
    public final BlockFaceUV field_178243_e;

    public BlockPartFace(@Nullable EnumFacing cullFaceIn, int tintIndexIn, String textureIn, BlockFaceUV blockFaceUVIn) {
        this.field_178244_b = cullFaceIn;
        this.field_178245_c = tintIndexIn;
        this.field_178242_d = textureIn;
        this.field_178243_e = blockFaceUVIn;
    }
}
