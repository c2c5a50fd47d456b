// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockFire: a fire block; it has no collision and
// is replaceable. It ticks 30 to 39 ticks after it appears and then again: on netherrack it burns on;
// elsewhere it sets one burnable neighbour on fire and burns on, or goes out when none is left. An
// entity that passes through it catches fire for 8 seconds.
package net.minecraft.block;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.BlockFaceShape;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.BlockRenderLayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockFire extends Block {
    public BlockFire() {
        super(Material.field_151581_o);
        this.func_149715_a(1.0F);
    }

    /** onBlockAdded: the first tick is scheduled. */
    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        world.func_175684_a(pos, this, this.func_149738_a(world) + world.field_73012_v.nextInt(10));
    }

    /** updateTick: burns on netherrack; otherwise spreads to a burnable neighbour or goes out. */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        if (world.func_180495_p(pos.func_177977_b()).func_177230_c() != Blocks.field_150424_aL) {
            List<BlockPos> fuel = new ArrayList<BlockPos>();
            for (EnumFacing facing : EnumFacing.field_82609_l) {
                if (world.func_180495_p(pos.func_177972_a(facing)).func_185904_a().func_76217_h()) {
                    fuel.add(pos.func_177972_a(facing));
                }
            }
            if (fuel.isEmpty()) {
                world.func_175698_g(pos);
                return;
            }
            world.func_175656_a(fuel.get(rand.nextInt(fuel.size())), this.func_176223_P());
        }
        world.func_175684_a(pos, this, this.func_149738_a(world) + rand.nextInt(10));
    }

    /** onEntityCollidedWithBlock: sets the entity on fire. */
    @Override
    public void func_180634_a(World world, BlockPos pos, IBlockState state, Entity entity) {
        entity.func_70015_d(8);
    }

    /** tickRate */
    @Override
    public int func_149738_a(World world) {
        return 30;
    }

    @Nullable
    @Override
    public AxisAlignedBB func_180646_a(IBlockState state, IBlockAccess world, BlockPos pos) {
        return NULL_AABB;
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
    public boolean func_176209_a(IBlockState state, boolean hitIfLiquid) {
        return false;
    }

    @Override
    public BlockRenderLayer func_180664_k() {
        return BlockRenderLayer.CUTOUT;
    }

    @Override
    public BlockFaceShape func_193383_a(IBlockAccess world, IBlockState state, BlockPos pos, EnumFacing face) {
        return BlockFaceShape.UNDEFINED;
    }

    @Override
    public int quantityDropped(IBlockState state, int fortune, java.util.Random random) {
        return 0;
    }
}
