// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.MapGenBase: the base of the carvers that
// shape a chunk's primer during generation. To build one chunk it visits every source chunk within
// range, seeds its Random from the world seed and that source chunk, and lets the carver walk what
// starts there; the carver writes only the cells that fall inside the chunk being built, so a path
// that crosses chunk borders comes out the same in each chunk it touches.
package net.minecraft.world.gen;

import java.util.Random;

import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;

public class MapGenBase {
    /** How many chunks away a source chunk may be and still reach the chunk being built. */
    protected int range = 8;
    protected final Random rand = new Random();
    protected final long seed;
    protected World world;

    public MapGenBase(long seed) {
        this.seed = seed;
    }

    /** Carves into primer, the chunk at x, z, whatever the source chunks around it start. */
    public void generate(World worldIn, int x, int z, ChunkPrimer primer) {
        this.world = worldIn;
        for (int sourceX = x - this.range; sourceX <= x + this.range; sourceX++) {
            for (int sourceZ = z - this.range; sourceZ <= z + this.range; sourceZ++) {
                this.rand.setSeed(chunkSeed(this.seed, sourceX, sourceZ));
                this.recursiveGenerate(worldIn, sourceX, sourceZ, x, z, primer);
            }
        }
    }

    /** Walks what starts in source chunk sourceX, sourceZ and carves its part in chunk x, z. */
    protected void recursiveGenerate(World worldIn, int sourceX, int sourceZ, int x, int z, ChunkPrimer primer) {
    }

    /** A seed for one chunk's Random, mixed from the world seed and the chunk's coordinates. */
    public static long chunkSeed(long seed, int x, int z) {
        return seed ^ (long) x * 0x9E3779B97F4A7C15L ^ (long) z * 0xC2B2AE3D27D4EB4FL;
    }
}
