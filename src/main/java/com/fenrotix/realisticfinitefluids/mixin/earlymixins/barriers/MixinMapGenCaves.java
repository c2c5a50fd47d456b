/*
 * Runs before each block that the cave carver in MapGenCaves digs out, and can veto that carve. If
 * the block's material is one of three listed kinds and material field_151586_h sits directly
 * above, two above, or in any of the eight horizontal neighbours inside the same ChunkPrimer, a
 * seal block is written instead. In that case the original digBlock body is skipped. The carver's
 * ChunkPrimer is the only shared state, and it is read and written in place.
 */
package com.fenrotix.realisticfinitefluids.mixin.earlymixins.barriers;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.MapGenCaves;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prevents water leaking into caves by sealing carved blocks next to water.
 */
@Mixin(MapGenCaves.class)
public class MixinMapGenCaves {

    private static Boolean isDeobfuscatedEnvironment() {
        return (Boolean) Launch.blackboard.get("fml.deobfuscatedEnvironment");
    }

    /**
     * HEAD plus cancellable lets the handler run first and decide whether the vanilla carving
     * happens at all.
     */
    @Inject(method = "digBlock",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void sealCarveNextToWater(ChunkPrimer data, int x, int y, int z, int chunkX, int chunkZ, boolean foundTop, IBlockState state, IBlockState up, CallbackInfo ci) {
        // The seal block is chosen on every call from the launch blackboard's environment flag.
        IBlockState sealBlock = isDeobfuscatedEnvironment() ?
                Blocks.field_150340_R.func_176223_P() : // gold block
                Blocks.field_150348_b.func_176223_P(); // stone

        // Check if the block is rock, sand/gravel or dirt
        Material actualBlockMaterial = state.func_185904_a();
        // Only these three materials are ever sealed; blocks of any other material are carved as
        // normal.
        if (actualBlockMaterial == Material.field_151576_e ||
        actualBlockMaterial == Material.field_151595_p ||
        actualBlockMaterial == Material.field_151578_c) {

            // Check the blocks above and around for water
            boolean nearWater = up.func_185904_a() == Material.field_151586_h ||

                    y + 2 < 256 &&
                    data.func_177856_a(x, y + 2, z).func_185904_a() == Material.field_151586_h ||

                    isWaterSafe(data, x + 1, y, z) ||
                    isWaterSafe(data, x - 1, y, z) ||
                    isWaterSafe(data, x, y, z + 1) ||
                    isWaterSafe(data, x, y, z - 1) ||

                    isWaterSafe(data, x + 1, y, z + 1) || // diagonals
                    isWaterSafe(data, x + 1, y, z - 1) ||
                    isWaterSafe(data, x - 1, y, z + 1) ||
                    isWaterSafe(data, x - 1, y, z - 1);

            if (nearWater) {
                data.func_177855_a(x, y, z, sealBlock); // Place repair block instead of original block

                // The y > 1 guard keeps the y - 1 lookup inside the primer.
                if (y > 1 && data.func_177856_a(x, y - 1, z).func_177230_c() == Blocks.field_150350_a) {
                    // If there is air below, place the repair block below
                    data.func_177855_a(x, y - 1, z, sealBlock);
                } else if (y > 1 && (data.func_177856_a(x, y - 1, z).func_185904_a() == Material.field_151595_p ||
                        data.func_177856_a(x, y, z).func_185904_a() == Material.field_151595_p)) {
                    // If there is sand/gravel below, place the repair block above
                    data.func_177855_a(x, y + 1, z, sealBlock);
                }

                // Cancelling stops digBlock from overwriting the seal block. When no neighbour
                // matches, the method returns without cancelling, so carving proceeds.
                ci.cancel();
            }
        }
    }
    /**
     * The bounds test limits neighbour checks to the current chunk. For example, x = 15 gives x +
     * 1 = 16, which returns false without reading the adjacent chunk.
     */
    private boolean isWaterSafe(ChunkPrimer data, int x, int y, int z) {
        return x >= 0 && x < 16 && z >= 0 && z < 16 && y >= 0 && y < 256 &&
        data.func_177856_a(x, y, z).func_185904_a() == Material.field_151586_h;
    }
}
