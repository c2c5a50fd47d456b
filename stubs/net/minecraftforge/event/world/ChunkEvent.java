// Stand-in for Forge 1.12.2's net.minecraftforge.event.world.ChunkEvent: events about one chunk of a
// world.
package net.minecraftforge.event.world;

import net.minecraft.world.chunk.Chunk;

public class ChunkEvent extends WorldEvent {
    private final Chunk chunk;

    public ChunkEvent(Chunk chunk) {
        super(chunk.func_177412_p());
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }
}
