// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockFarmland: tilled soil with a MOISTURE level
// 0..7 that rises to 7 next to water or in rain and otherwise dries out, turning to dirt when dry.
package net.minecraft.block;

import java.util.Random;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyInteger;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockFarmland extends Block {
    /** MOISTURE */
    public static final PropertyInteger field_176531_a = PropertyInteger.func_177719_a("moisture", 0, 7);
    protected static final AxisAlignedBB FARMLAND_AABB = new AxisAlignedBB(0.0D, 0.0D, 0.0D, 1.0D, 0.9375D, 1.0D);

    public BlockFarmland() {
        super(Material.field_151578_c);
        this.func_180632_j(this.field_176227_L.func_177621_b().func_177226_a(field_176531_a, Integer.valueOf(0)));
        this.func_149675_a(true);
        this.func_149713_g(255);
        this.func_149711_c(0.6F);
        this.func_149672_a(SoundType.GROUND);
    }

    /** updateTick: wets to 7 near water or in rain, else dries by one, and dry soil without crops becomes dirt */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        int moisture = state.func_177229_b(field_176531_a).intValue();
        if (!this.hasWater(world, pos) && !world.func_175727_C(pos.func_177984_a())) {
            if (moisture > 0) {
                world.func_180501_a(pos, state.func_177226_a(field_176531_a, Integer.valueOf(moisture - 1)), 2);
            } else if (!this.func_176529_d(world, pos)) {
                func_190970_b(world, pos);
            }
        } else if (moisture < 7) {
            world.func_180501_a(pos, state.func_177226_a(field_176531_a, Integer.valueOf(7)), 2);
        }
    }

    /** hasCrops: the stand-in has no crop blocks, so nothing grows on farmland */
    protected boolean func_176529_d(World world, BlockPos pos) {
        return false;
    }

    /** Water within four blocks sideways, at the soil's level or one above. */
    private boolean hasWater(World world, BlockPos pos) {
        for (BlockPos.MutableBlockPos p : BlockPos.func_177975_b(pos.func_177982_a(-4, 0, -4), pos.func_177982_a(4, 1, 4))) {
            if (world.func_180495_p(p).func_185904_a() == Material.field_151586_h) {
                return true;
            }
        }
        return false;
    }

    /** turnToDirt */
    protected static void func_190970_b(World world, BlockPos pos) {
        world.func_175656_a(pos, Blocks.DIRT.func_176223_P());
    }

    @Override
    public AxisAlignedBB func_185496_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return FARMLAND_AABB;
    }

    @Override
    public boolean func_149662_c(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_149686_d(IBlockState state) {
        return false;
    }

    @Override
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        return face == EnumFacing.DOWN ? BlockFaceShape.SOLID : BlockFaceShape.UNDEFINED;
    }

    @Override
    protected BlockStateContainer func_180661_e() {
        return new BlockStateContainer(this, field_176531_a);
    }

    @Override
    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P().func_177226_a(field_176531_a, Integer.valueOf(meta & 7));
    }

    @Override
    public int func_176201_c(IBlockState state) {
        return state.func_177229_b(field_176531_a).intValue();
    }
}
