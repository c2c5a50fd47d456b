// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.ChunkGeneratorOverworld, reduced to a plain
// world. Bedrock at y 0, stone up to a ground height that rises and falls in two gentle waves (their
// direction and phase taken from the seed; the main one repeats about every 63 blocks, so dry land
// and sea both lie within a few chunks of any point), dirt on dry ground, sand on the shore and
// shallow sea floor, gravel on the deeper floor, still water up to sea level. Caves come from
// MapGenCaves. Population puts two gravel veins and one dirt vein (WorldGenMinable) into the stone.
package net.minecraft.world.gen;

import java.util.Random;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.feature.WorldGenMinable;

public class ChunkGeneratorOverworld implements IChunkGenerator {
    /** The seed a world gets when nothing gives it another. */
    public static final long DEFAULT_SEED = 20171218L;
    /** Water fills every cell below this height that the ground leaves open. */
    public static final int SEA_LEVEL = 63;

    private final World world;
    private final long seed;
    private final MapGenCaves caveGenerator;
    private final double waveX;
    private final double waveZ;
    private final double phaseMain;
    private final double phaseRipple;

    public ChunkGeneratorOverworld(World world, long seed) {
        this.world = world;
        this.seed = seed;
        this.caveGenerator = new MapGenCaves(seed);
        Random random = new Random(seed);
        double angle = random.nextDouble() * Math.PI * 2.0D;
        this.waveX = Math.cos(angle);
        this.waveZ = Math.sin(angle);
        this.phaseMain = random.nextDouble() * Math.PI * 2.0D;
        this.phaseRipple = random.nextDouble() * Math.PI * 2.0D;
    }

    /** The ground height of the column at x, z: the lowest y above its solid blocks (53 to 72). */
    public int getGroundHeight(int x, int z) {
        double across = x * this.waveX + z * this.waveZ;
        double along = z * this.waveX - x * this.waveZ;
        double height = 62.5D + 7.0D * StrictMath.sin(across / 10.0D + this.phaseMain)
                + 2.0D * StrictMath.sin(along / 7.0D + this.phaseRipple);
        return MathHelper.func_76128_c(height);
    }

    /** generateChunk */
    @Override
    public Chunk func_185932_a(int x, int z) {
        ChunkPrimer primer = new ChunkPrimer();
        IBlockState bedrock = Blocks.BEDROCK.func_176223_P();
        IBlockState stone = Blocks.field_150348_b.func_176223_P();
        IBlockState water = Blocks.field_150355_j.func_176223_P();
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                int height = this.getGroundHeight(x * 16 + localX, z * 16 + localZ);
                IBlockState top = height > SEA_LEVEL ? Blocks.DIRT.func_176223_P()
                        : height > SEA_LEVEL - 6 ? Blocks.SAND.func_176223_P() : Blocks.GRAVEL.func_176223_P();
                primer.func_177855_a(localX, 0, localZ, bedrock);
                for (int y = 1; y < height; y++) {
                    primer.func_177855_a(localX, y, localZ, y < height - 3 ? stone : top);
                }
                for (int y = height; y < SEA_LEVEL; y++) {
                    primer.func_177855_a(localX, y, localZ, water);
                }
            }
        }
        this.caveGenerator.generate(this.world, x, z, primer);
        return new Chunk(this.world, primer, x, z);
    }

    /**
     * populate: the veins start in the 16x16 square offset by 8 from the chunk's corner, so with
     * their eight blocks they stay in this chunk and the three east and south of it, which are loaded.
     */
    @Override
    public void func_185931_b(int x, int z) {
        Random random = new Random(MapGenBase.chunkSeed(this.seed + 1L, x, z));
        int blockX = x * 16 + 8;
        int blockZ = z * 16 + 8;
        WorldGenMinable gravel = new WorldGenMinable(Blocks.GRAVEL.func_176223_P(), 8);
        for (int i = 0; i < 2; i++) {
            BlockPos pos = new BlockPos(blockX + random.nextInt(16), 20 + random.nextInt(44), blockZ + random.nextInt(16));
            gravel.func_180709_b(this.world, random, pos);
        }
        BlockPos pos = new BlockPos(blockX + random.nextInt(16), 5 + random.nextInt(50), blockZ + random.nextInt(16));
        new WorldGenMinable(Blocks.DIRT.func_176223_P(), 8).func_180709_b(this.world, random, pos);
    }
}
