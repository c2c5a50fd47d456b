// Stand-in for Minecraft 1.12.2's net.minecraft.world.WorldProvider (with Forge's dimension id): what
// kind of dimension a world is (its id, whether it is the nether, its biome) and which generator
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

    /** The biome at a position: the stand-in gives a dimension one biome throughout. */
    public Biome getBiomeForCoords(BlockPos pos) {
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
