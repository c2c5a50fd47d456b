/*
 * Runs at the end of a chunk's population step (the method taking a chunk provider and generator)
 * and, on the server only, passes the finished chunk and its world to OceanSealer.trySealAround.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins.barriers;

import com.fenrotix.realisticfinitefluids.features.OceanSealer;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.gen.IChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Chunk.class)
public abstract class MixinChunk {

    @Inject(method = "func_186030_a", at = @At("TAIL"), remap = true)
    private void sealOceanLeaks(IChunkProvider provider, IChunkGenerator generator, CallbackInfo ci) {
        Chunk chunk = (Chunk) (Object) this;

        World world = chunk.func_177412_p();
        // A client-side world returns here, so sealing only runs on the server's copy of the
        // chunk.
        if (world.field_72995_K) return;

        OceanSealer.trySealAround(world, chunk);
    }
}
