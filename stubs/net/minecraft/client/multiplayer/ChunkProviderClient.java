// Stand-in for Minecraft 1.12.2's net.minecraft.client.multiplayer.ChunkProviderClient: the chunks
// the client has received. A chunk that was not loaded is given as a fresh empty chunk that is not
// kept, so nothing written to it stays.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class ChunkProviderClient implements IChunkProvider {

    private final Map<Long, Chunk> loadedChunks = new HashMap<Long, Chunk>();
    private final World world;

    public ChunkProviderClient(World worldIn) {
        this.world = worldIn;
    }

    private static long key(int x, int z) {
        return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32);
    }

    /** Creates an empty chunk at the position, keeps it as loaded and returns it. */
    public Chunk func_73158_c(int chunkX, int chunkZ) {
        Chunk chunk = new Chunk(this.world, chunkX, chunkZ);
        this.loadedChunks.put(key(chunkX, chunkZ), chunk);
        return chunk;
    }

    public void func_73234_b(int x, int z) {
        this.loadedChunks.remove(key(x, z));
    }

    @Nullable
    @Override
    public Chunk func_186026_b(int x, int z) {
        return this.loadedChunks.get(key(x, z));
    }

    @Override
    public Chunk func_186025_d(int x, int z) {
        Chunk chunk = this.loadedChunks.get(key(x, z));
        return chunk != null ? chunk : new Chunk(this.world, x, z);
    }
}
