// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.feature.WorldGenMinable: an ore vein. From the
// start position it takes a random walk of numberOfBlocks steps, putting the ore into each cell the
// predicate accepts (stone by default).
package net.minecraft.world.gen.feature;

import java.util.Random;

import com.google.common.base.Predicate;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Each step here moves one block in a random direction, so a vein of 8 is a short crooked trail,
 * unlike Minecraft, which fills overlapping ellipsoids along a line between two random points.
 */
public class WorldGenMinable extends WorldGenerator {
    /** oreBlock */
    private final IBlockState field_175920_a;
    private final int numberOfBlocks;
    private final Predicate<IBlockState> predicate;

    public WorldGenMinable(IBlockState state, int blockCount) {
        this(state, blockCount, new Predicate<IBlockState>() {
            @Override
            public boolean apply(IBlockState input) {
                return input != null && input.func_177230_c() == Blocks.field_150348_b;
            }
        });
    }

    public WorldGenMinable(IBlockState state, int blockCount, Predicate<IBlockState> predicate) {
        this.field_175920_a = state;
        this.numberOfBlocks = blockCount;
        this.predicate = predicate;
    }

    @Override
    public boolean func_180709_b(World worldIn, Random rand, BlockPos position) {
        boolean placed = false;
        BlockPos pos = position;
        for (int i = 0; i < this.numberOfBlocks; i++) {
            if (!worldIn.func_189509_E(pos) && this.predicate.apply(worldIn.func_180495_p(pos))) {
                this.setBlockAndNotifyAdequately(worldIn, pos, this.field_175920_a);
                placed = true;
            }
            pos = pos.func_177972_a(EnumFacing.func_176741_a(rand));
        }
        return placed;
    }
}
