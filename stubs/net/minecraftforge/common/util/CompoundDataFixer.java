// Stand-in for Forge 1.12.2's net.minecraftforge.common.util.CompoundDataFixer: holds each mod's data
// fixers and applies them to saved data. Data records the version each mod saved it with (under
// "ForgeDataVersion"); a fixer runs when its version is above the recorded one.
package net.minecraftforge.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.datafix.IFixType;
import net.minecraft.util.datafix.IFixableData;

public class CompoundDataFixer {
    private static final String VERSIONS_TAG = "ForgeDataVersion";

    private final Map<String, ModFixs> modFixs = new LinkedHashMap<String, ModFixs>();

    /** Starts a mod's fixer list at its current data version. */
    public synchronized ModFixs init(String modid, int version) {
        if (modFixs.containsKey(modid)) {
            throw new IllegalStateException("Attempted to initialize the data fixer of " + modid + " twice");
        }
        ModFixs fixs = new ModFixs(modid, version);
        modFixs.put(modid, fixs);
        return fixs;
    }

    /** Runs every due fixer of the type over the data and records the current versions in it. */
    public synchronized NBTTagCompound process(IFixType type, NBTTagCompound data) {
        NBTTagCompound versions = data.func_74775_l(VERSIONS_TAG);
        for (ModFixs fixs : modFixs.values()) {
            int saved = versions.func_74764_b(fixs.mod) ? versions.func_74762_e(fixs.mod) : -1;
            for (IFixableData fix : fixs.getFixes(type)) {
                if (fix.func_188216_a() > saved) {
                    data = fix.func_188217_a(data);
                }
            }
        }
        writeVersions(data);
        return data;
    }

    /** Records every mod's current data version in data about to be saved. */
    public synchronized void writeVersions(NBTTagCompound data) {
        NBTTagCompound versions = new NBTTagCompound();
        for (ModFixs fixs : modFixs.values()) {
            versions.func_74768_a(fixs.mod, fixs.version);
        }
        data.func_74782_a(VERSIONS_TAG, versions);
    }
}
