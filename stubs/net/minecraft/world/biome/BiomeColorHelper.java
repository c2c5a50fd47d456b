// Stand-in for Minecraft 1.12.2's net.minecraft.world.biome.BiomeColorHelper: biome tint colours. The
// stand-in world has no biomes, so water keeps its texture colour (the white, untinted multiplier).
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BiomeColorHelper {
    private static final int UNTINTED = 0xFFFFFF;

    /** getWaterColorAtPos */
    public static int func_180288_c(IBlockAccess blockAccess, BlockPos pos) {
        return UNTINTED;
    }
}
