// Stand-in for Forge 1.12.2's net.minecraftforge.common.util.ModFixs: one mod's data version and the
// data fixers it registered, per fix type.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.datafix.IFixType;
import net.minecraft.util.datafix.IFixableData;

public class ModFixs {
    final String mod;
    final int version;
    private final Map<IFixType, List<IFixableData>> fixes = new HashMap<IFixType, List<IFixableData>>();

    ModFixs(String mod, int version) {
        this.mod = mod;
        this.version = version;
    }

    /** Registers a fixer for one type of data; its fix version may not exceed the mod's data version. */
    public void registerFix(IFixType type, IFixableData fixer) {
        if (fixer.func_188216_a() > version) {
            throw new IllegalArgumentException("Fixer version " + fixer.func_188216_a() + " of " + mod
                    + " is above its data version " + version);
        }
        List<IFixableData> list = fixes.get(type);
        if (list == null) {
            list = new ArrayList<IFixableData>();
            fixes.put(type, list);
        }
        list.add(fixer);
        Collections.sort(list, new Comparator<IFixableData>() {
            @Override
            public int compare(IFixableData a, IFixableData b) {
                return Integer.compare(a.func_188216_a(), b.func_188216_a());
            }
        });
    }

    /** The fixers of one type, lowest fix version first. */
    public List<IFixableData> getFixes(IFixType type) {
        List<IFixableData> list = fixes.get(type);
        return list == null ? Collections.<IFixableData>emptyList() : Collections.unmodifiableList(list);
    }
}
