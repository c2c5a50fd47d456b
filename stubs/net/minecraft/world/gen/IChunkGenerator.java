// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.IChunkGenerator: builds a dimension's chunks
// (terrain first, decoration once the neighbours exist).
package net.minecraft.world.gen;

import net.minecraft.world.chunk.Chunk;

public interface IChunkGenerator {
    /** generateChunk: the terrain of a new chunk. */
    Chunk func_185932_a(int x, int z);

    /** populate: decorates the chunk (ores, features). */
    void func_185931_b(int x, int z);
}
