// Stand-in for Minecraft 1.12.2's net.minecraft.client.multiplayer.WorldClient: the client's copy of
// a world. It is a remote world whose chunks are the ones the client received.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.chunk.IChunkProvider;

public class WorldClient extends World {

    public WorldClient(WorldProvider provider) {
        super(provider, true);
        this.chunkProvider = this.createChunkProvider();
    }

    @Override
    protected IChunkProvider createChunkProvider() {
        return new ChunkProviderClient(this);
    }

    public ChunkProviderClient func_72863_F() {
        return (ChunkProviderClient) this.chunkProvider;
    }
}
