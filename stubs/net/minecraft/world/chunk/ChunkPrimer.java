// Stand-in for Minecraft 1.12.2's net.minecraft.world.chunk.ChunkPrimer: the 16x256x16 block states of a
// chunk while a generator builds it (empty cells read as air).
package net.minecraft.world.chunk;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

public class ChunkPrimer {
    private final IBlockState[] data = new IBlockState[65536];

    /** getBlockState(x, y, z), local coordinates */
    public IBlockState func_177856_a(int x, int y, int z) {
        IBlockState state = this.data[index(x, y, z)];
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    /** setBlockState(x, y, z, state), local coordinates */
    public void func_177855_a(int x, int y, int z, IBlockState state) {
        this.data[index(x, y, z)] = state;
    }

    private static int index(int x, int y, int z) {
        return x << 12 | z << 8 | y;
    }
}
