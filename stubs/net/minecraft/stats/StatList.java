// Stand-in for Minecraft 1.12.2's net.minecraft.stats.StatList: the statistics the mod counts.
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;

public class StatList {
    private static final Map<Block, StatBase> MINE_BLOCK = new HashMap<Block, StatBase>();

    private StatList() {
    }

    /** getBlockStats: the "blocks mined" statistic of a block, one instance per block */
    public static synchronized StatBase func_188055_a(Block block) {
        StatBase stat = MINE_BLOCK.get(block);
        if (stat == null) {
            stat = new StatBase("stat.mineBlock." + String.valueOf(block.getRegistryName()).replace(':', '.'));
            MINE_BLOCK.put(block, stat);
        }
        return stat;
    }
}
