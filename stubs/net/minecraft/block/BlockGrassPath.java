// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockGrassPath: a path block slightly lower than a full cube.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

/**
 * Unlike vanilla, this stub never turns into dirt when a solid block sits above it.
 */
public class BlockGrassPath extends Block {
    protected static final AxisAlignedBB GRASS_PATH_AABB = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, 0.9375D, 1.0D);

    public BlockGrassPath() {
        super(Material.field_151578_c);
        this.func_149713_g(255);
        this.func_149711_c(0.65F);
        this.func_149672_a(SoundType.PLANT);
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return GRASS_PATH_AABB;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }
}
