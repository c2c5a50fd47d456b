// Stand-in for Minecraft 1.12.2's net.minecraft.block.BlockFalling: sand-like blocks that fall when
// nothing holds them. Without falling-block entities, the block drops straight to its landing cell on
// its update tick.
package net.minecraft.block;

import java.util.Random;

import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockFalling extends Block {
    public BlockFalling(Material material) {
        super(material);
    }

    public BlockFalling(Material material, MapColor mapColor) {
        super(material, mapColor);
    }

    @Override
    public void func_176213_c(World world, BlockPos pos, IBlockState state) {
        world.func_175684_a(pos, this, this.func_149738_a(world));
    }

    @Override
    public void func_189540_a(IBlockState state, World world, BlockPos pos, Block fromBlock, BlockPos fromPos) {
        world.func_175684_a(pos, this, this.func_149738_a(world));
    }

    /** updateTick: falls through empty, fire and liquid cells below */
    @Override
    public void func_180650_b(World world, BlockPos pos, IBlockState state, Random rand) {
        // Vanilla spawns a falling-block entity unless instant falling is on or the area around is
        // not loaded; this stub never does and always moves the block straight to its landing cell
        // on this tick.
        if (world.field_72995_K || !canFallThrough(world.func_180495_p(pos.func_177977_b()))) return;
        BlockPos landing = pos;
        while (landing.func_177956_o() > 0 && canFallThrough(world.func_180495_p(landing.func_177977_b()))) {
            landing = landing.func_177977_b();
        }
        world.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
        if (landing.func_177956_o() > 0 || !canFallThrough(world.func_180495_p(landing.func_177977_b()))) {
            world.func_180501_a(landing, state, 3);
        }
    }

    @Override
    public int func_149738_a(World world) {
        return 2;
    }

    public static boolean canFallThrough(IBlockState state) {
        Material material = state.func_185904_a();
        return state.func_177230_c() == Blocks.field_150480_ab || material == Material.field_151579_a
                || material.func_76224_d();
    }
}
