// Stand-in for Forge 1.12.2's net.minecraftforge.common.DimensionManager: the loaded server worlds by
// dimension id; the stand-in server adds and removes its worlds here.
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.WorldServer;

public class DimensionManager {
    private static final Map<Integer, WorldServer> WORLDS = new ConcurrentHashMap<Integer, WorldServer>();

    private DimensionManager() {
    }

    /** The loaded world of the dimension, or null when it is not loaded. */
    @Nullable
    public static WorldServer getWorld(int id) {
        return WORLDS.get(id);
    }

    /** Records a loaded world (or, with null, that the dimension was unloaded). */
    public static void setWorld(int id, @Nullable WorldServer world) {
        if (world == null) {
            WORLDS.remove(id);
        } else {
            WORLDS.put(id, world);
        }
    }
}
