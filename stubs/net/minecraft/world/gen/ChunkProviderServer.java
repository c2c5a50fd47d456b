// Stand-in for Minecraft 1.12.2's net.minecraft.world.gen.ChunkProviderServer: the server world's loaded
// chunks, keyed by chunk coordinates. A chunk asked for and not loaded is generated (or, without a
// generator, starts empty), unless the world's chunk loader has it saved: then it is read from there
// (blocks first, then, once it is listed, its tile entities and entities). Each new chunk then lets
// itself and its west/north neighbours populate once their neighbours are present. saveChunks writes
// every loaded chunk through the chunk loader.
package net.minecraft.world.gen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.AnvilChunkLoader;

public class ChunkProviderServer implements IChunkProvider {
    private final WorldServer world;
    @Nullable
    private final IChunkGenerator chunkGenerator;
    private final Map<Long, Chunk> loadedChunks = new LinkedHashMap<Long, Chunk>();
    @Nullable
    private AnvilChunkLoader chunkLoader;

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
        if (chunk == null && this.chunkLoader != null) {
            chunk = this.loadSavedChunk(x, z);
        }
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

    /** The saved chunk, added and populated as a new one; null when it was never saved. */
    @Nullable
    private Chunk loadSavedChunk(int x, int z) {
        try {
            NBTTagCompound data = this.chunkLoader.readChunkData(x, z);
            if (data == null) {
                return null;
            }
            Chunk chunk = this.chunkLoader.readChunkFromNBT(this.world, x, z, data);
            this.loadedChunks.put(key(x, z), chunk);
            this.chunkLoader.loadEntities(this.world, data, chunk);
            this.loadChunk(chunk);
            return chunk;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read chunk " + x + ", " + z, e);
        }
    }

    /** Where saved chunks are read from and written to; none keeps the world unsaved. */
    public void setChunkLoader(@Nullable AnvilChunkLoader chunkLoader) {
        this.chunkLoader = chunkLoader;
    }

    /** saveChunks: writes every loaded chunk (nothing without a chunk loader). */
    public void saveChunks() throws IOException {
        if (this.chunkLoader != null) {
            for (Chunk chunk : new ArrayList<Chunk>(this.loadedChunks.values())) {
                this.chunkLoader.saveChunk(this.world, chunk);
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
