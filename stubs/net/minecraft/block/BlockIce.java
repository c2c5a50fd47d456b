// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockIce: a translucent, slippery ice block.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.util.BlockRenderLayer;

/**
 * Unlike vanilla ice, it never melts near light.
 */
public class BlockIce extends Block {
    public BlockIce() {
        super(Material.ICE);
        this.slipperiness = 0.98F;
        this.func_149713_g(3);
        this.func_149711_c(0.5F);
        this.func_149672_a(SoundType.field_185853_f);
    }

    @Override
    public BlockRenderLayer func_180664_k() {
        return BlockRenderLayer.TRANSLUCENT;
    }
}
