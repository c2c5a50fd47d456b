// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.Loader: answers which mods are loaded
// from a plain set of mod ids that the stand-in loader fills.
package net.minecraftforge.fml.common;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Loader {
    private static final Set<String> LOADED_MOD_IDS = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static boolean isModLoaded(String modid) {
        return LOADED_MOD_IDS.contains(modid);
    }

    /** Called by the stand-in loader for each mod it finds. */
    public static void addLoadedMod(String modid) {
        LOADED_MOD_IDS.add(modid);
    }
}
