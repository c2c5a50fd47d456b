// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockLiquid: the common part of the vanilla water
// and lava blocks: the LEVEL property (0 = source, 1..7 flowing, 8+ falling), no collision, liquid
// rendering, and the link between the still and flowing variant of each liquid.
package net.minecraft.block;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumBlockRenderType;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public abstract class BlockLiquid extends Block {
    /** LEVEL */
    public static final PropertyInteger field_176367_b = PropertyInteger.func_177719_a("level", 0, 15);

    protected BlockLiquid(Material material) {
        super(material);
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(field_176367_b, Integer.valueOf(0)));
        this.func_149675_a(true);
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, field_176367_b);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(field_176367_b, Integer.valueOf(meta));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176367_b).intValue();
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Nullable
    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return NULL_AABB;
    }

    /** Only a source block can be hit, and only when liquids are asked for. */
    @Override
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        return hitIfLiquid && state.func_177229_b(field_176367_b).intValue() == 0;
    }

    @Override
    public EnumBlockRenderType func_149645_b(IBlockState state) {
        return EnumBlockRenderType.LIQUID;
    }

    @Override
    public BlockRenderLayer func_180664_k() {
        return this.field_149764_J == Material.field_151586_h ? BlockRenderLayer.TRANSLUCENT : BlockRenderLayer.SOLID;
    }

    @Override
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        return BlockFaceShape.UNDEFINED;
    }

    @Override
    public int quantityDropped(IBlockState state, int fortune, Random random) {
        return 0;
    }

    /** Water updates every 5 ticks, lava every 30. */
    @Override
    public int func_149738_a(World world) {
        return this.field_149764_J == Material.field_151586_h ? 5 : (this.field_149764_J == Material.field_151587_i ? 30 : 0);
    }

    /** The flowing variant of the liquid of a material. */
    public static BlockDynamicLiquid getFlowingBlock(Material material) {
        if (material == Material.field_151586_h) return Blocks.field_150358_i;
        if (material == Material.field_151587_i) return Blocks.field_150356_k;
        throw new IllegalArgumentException("not a liquid material");
    }

    /** The still variant of the liquid of a material. */
    public static BlockStaticLiquid getStaticBlock(Material material) {
        if (material == Material.field_151586_h) return Blocks.field_150355_j;
        if (material == Material.field_151587_i) return Blocks.field_150353_l;
        throw new IllegalArgumentException("not a liquid material");
    }
}
