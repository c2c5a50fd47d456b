// Stand-in for Minecraft 1.12.2's net.minecraft.world.chunk.storage.ExtendedBlockStorage: one 16x16x16
// section of a chunk, holding a block state per cell (empty cells are air) and a count of non-air
// cells.
package net.minecraft.world.chunk.storage;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

public class ExtendedBlockStorage {
    private final int yBase;
    private final IBlockState[] states = new IBlockState[4096];
    private int blockRefCount;

    public ExtendedBlockStorage(int yBase) {
        this.yBase = yBase;
    }

    /** get(x, y, z), coordinates within the section */
    public IBlockState func_177485_a(int x, int y, int z) {
        IBlockState state = this.states[index(x, y, z)];
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    public void set(int x, int y, int z, IBlockState state) {
        int i = index(x, y, z);
        IBlockState old = this.states[i];
        if (old != null && old.func_177230_c() != Blocks.field_150350_a) {
            this.blockRefCount--;
        }
        if (state != null && state.func_177230_c() != Blocks.field_150350_a) {
            this.blockRefCount++;
            this.states[i] = state;
        } else {
            this.states[i] = null;
        }
    }

    /** isEmpty: no cell holds anything but air. */
    public boolean func_76663_a() {
        return this.blockRefCount == 0;
    }

    /** The world y of the section's bottom layer. */
    public int getYLocation() {
        return this.yBase;
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }
}
