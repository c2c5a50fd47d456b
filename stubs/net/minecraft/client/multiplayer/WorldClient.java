// Stand-in for Minecraft 1.12.2's net.minecraft.client.multiplayer.WorldClient: the client's copy of
// a world. It is a remote world whose chunks are the ones the client received. A sound played here
// sounds on this client: at once when asked for this client only, and, for the sounds a player
// makes, only when the player is the client's own (the server sends it to everyone else).
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.audio.PositionedSoundRecord;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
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

    @Override
    public void func_184148_a(@Nullable EntityPlayer player, double x, double y, double z, SoundEvent sound,
            SoundCategory category, float volume, float pitch) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            this.func_184134_a(x, y, z, sound, category, volume, pitch, false);
        }
    }

    @Override
    public void func_184134_a(double x, double y, double z, SoundEvent sound, SoundCategory category,
            float volume, float pitch, boolean distanceDelay) {
        Minecraft.func_71410_x().func_147118_V().func_147682_a(
                new PositionedSoundRecord(sound, category, volume, pitch, (float) x, (float) y, (float) z));
    }
}
