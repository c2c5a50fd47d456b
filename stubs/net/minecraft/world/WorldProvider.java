// Stand-in for Minecraft 1.12.2's net.minecraft.world.WorldProvider (with Forge's dimension id): what
// kind of dimension a world is (its id, whether it is the nether, its biomes) and which generator
// builds its chunks.
package net.minecraft.world;

import javax.annotation.Nullable;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkGeneratorOverworld;
import net.minecraft.world.gen.IChunkGenerator;

public class WorldProvider {
    protected World world;
    protected boolean nether;
    private int dimension;
    private static final int COLD_HOT_DISTANCE = 2000;
    private static final Biome COLD = new Biome("Ice Plains", 0.0F);
    private static final Biome HOT = new Biome("Desert", 2.0F);

    private Biome biome = new Biome("Plains", 0.8F);

    public void setWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return this.world;
    }

    public int getDimension() {
        return this.dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /** isNether */
    public boolean func_177495_o() {
        return this.nether;
    }

    public void setNether(boolean nether) {
        this.nether = nether;
    }

    /**
     * The biome at a position: the dimension's biome, except far out where the stand-in's overworld
     * turns cold (x at or below -2000) or hot (x at or above 2000).
     */
    public Biome getBiomeForCoords(BlockPos pos) {
        if (this.dimension == 0 && !this.nether) {
            if (pos.func_177958_n() <= -COLD_HOT_DISTANCE) return COLD;
            if (pos.func_177958_n() >= COLD_HOT_DISTANCE) return HOT;
        }
        return this.biome;
    }

    public void setBiome(Biome biome) {
        this.biome = biome;
    }

    /**
     * The generator for new chunks: the plain overworld generator with its default seed (the world
     * keeps no seed of its own).
     */
    @Nullable
    public IChunkGenerator createChunkGenerator() {
        return new ChunkGeneratorOverworld(this.world, ChunkGeneratorOverworld.DEFAULT_SEED);
    }
}
