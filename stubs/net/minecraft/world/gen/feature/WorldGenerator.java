// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.feature.WorldGenerator: a feature placed into
// the world during population.
package net.minecraft.world.gen.feature;

import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class WorldGenerator {
    private final boolean doBlockNotify;

    public WorldGenerator() {
        this(false);
    }

    public WorldGenerator(boolean notify) {
        this.doBlockNotify = notify;
    }

    /** generate: places the feature at position; false when nothing was placed. */
    public abstract boolean func_180709_b(World worldIn, Random rand, BlockPos position);

    /** Writes one block, notifying neighbours only when the feature was made to. */
    protected void setBlockAndNotifyAdequately(World world, BlockPos pos, IBlockState state) {
        world.func_180501_a(pos, state, this.doBlockNotify ? 3 : 2);
    }
}
