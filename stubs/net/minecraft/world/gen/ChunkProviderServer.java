// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.ChunkProviderServer: the server world's loaded
// chunks, keyed by chunk coordinates. A chunk asked for and not loaded is generated (or, without a
// generator, starts empty); each new chunk then lets itself and its west/north neighbours populate
// once their neighbours are present. Loading saved chunks is the save job's part.
package net.minecraft.world.gen;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderServer implements IChunkProvider {
    private final WorldServer world;
    @Nullable
    private final IChunkGenerator chunkGenerator;
    private final Map<Long, Chunk> loadedChunks = new LinkedHashMap<Long, Chunk>();

    public ChunkProviderServer(WorldServer world, @Nullable IChunkGenerator chunkGenerator) {
        this.world = world;
        this.chunkGenerator = chunkGenerator;
    }

    public static long key(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    @Override
    @Nullable
    public Chunk func_186026_b(int x, int z) {
        return this.loadedChunks.get(key(x, z));
    }

    @Override
    public Chunk func_186025_d(int x, int z) {
        Chunk chunk = this.func_186026_b(x, z);
        if (chunk == null) {
            chunk = this.chunkGenerator != null ? this.chunkGenerator.func_185932_a(x, z) : new Chunk(this.world, x, z);
            this.loadChunk(chunk);
        }
        return chunk;
    }

    /** Adds a chunk (generated, or read from a save) and populates what can now be populated. */
    public void loadChunk(Chunk chunk) {
        int x = chunk.field_76635_g;
        int z = chunk.field_76647_h;
        this.loadedChunks.put(key(x, z), chunk);
        for (int dx = -1; dx <= 0; dx++) {
            for (int dz = -1; dz <= 0; dz++) {
                Chunk candidate = this.func_186026_b(x + dx, z + dz);
                if (candidate != null) {
                    candidate.func_186030_a(this, this.chunkGenerator);
                }
            }
        }
    }

    @Nullable
    public IChunkGenerator getChunkGenerator() {
        return this.chunkGenerator;
    }

    public WorldServer getWorld() {
        return this.world;
    }

    public Collection<Chunk> getLoadedChunks() {
        return Collections.unmodifiableCollection(this.loadedChunks.values());
    }
}
