// Stand-in for Forge 1.12.2's net.minecraftforge.common.FarmlandWaterManager: the water tickets other
// mods hand out to keep farmland moist without water nearby. Nothing in this game hands out such
// tickets, so the stand-in holds none.
package net.minecraftforge.common;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class FarmlandWaterManager {
    private FarmlandWaterManager() {
    }

    public static boolean hasBlockWaterTicket(World world, BlockPos pos) {
        return false;
    }
}
