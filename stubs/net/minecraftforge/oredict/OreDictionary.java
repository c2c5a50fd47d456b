// Stand-in for Forge 1.12.2's net.minecraftforge.oredict.OreDictionary: item stacks grouped under
// shared ore names (e.g. "nuggetIron"), so recipes and checks can accept any of them. A damage value of
// WILDCARD_VALUE matches every damage value. As in Forge, the vanilla iron ingot and nugget are listed
// from the start ("ingotIron", "nuggetIron"); other mods add their own names.
package net.minecraftforge.oredict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

public class OreDictionary {
    public static final int WILDCARD_VALUE = Short.MAX_VALUE;

    private static final Map<String, List<ItemStack>> ORES = new HashMap<String, List<ItemStack>>();

    static {
        registerOre("ingotIron", Items.IRON_INGOT);
        registerOre("nuggetIron", Items.IRON_NUGGET);
    }

    private OreDictionary() {
    }

    /**
     * The stacks registered under the name (live and read-only). An unknown name gives an empty list,
     * which is kept as a new entry only when alwaysCreateEntry is set.
     */
    public static synchronized List<ItemStack> getOres(String name, boolean alwaysCreateEntry) {
        List<ItemStack> ores = ORES.get(name);
        if (ores == null) {
            ores = new ArrayList<ItemStack>();
            if (alwaysCreateEntry) {
                ORES.put(name, ores);
            }
        }
        return Collections.unmodifiableList(ores);
    }

    public static List<ItemStack> getOres(String name) {
        return getOres(name, true);
    }

    public static boolean doesOreNameExist(String name) {
        synchronized (OreDictionary.class) {
            return ORES.containsKey(name);
        }
    }

    public static void registerOre(String name, Item ore) {
        registerOre(name, new ItemStack(ore));
    }

    public static void registerOre(String name, Block ore) {
        registerOre(name, new ItemStack(ore));
    }

    public static synchronized void registerOre(String name, ItemStack ore) {
        if (ore.func_190926_b()) {
            throw new IllegalArgumentException("Cannot register an empty stack as ore " + name);
        }
        List<ItemStack> ores = ORES.get(name);
        if (ores == null) {
            ores = new ArrayList<ItemStack>();
            ORES.put(name, ores);
        }
        ores.add(ore.func_77946_l());
    }

    /**
     * Whether input is the target item: same item, and the same damage unless the target's damage is
     * WILDCARD_VALUE (when not strict).
     */
    public static boolean itemMatches(ItemStack target, ItemStack input, boolean strict) {
        if (input.func_190926_b() && !target.func_190926_b() || !input.func_190926_b() && target.func_190926_b()) {
            return false;
        }
        return target.func_77973_b() == input.func_77973_b()
                && (target.func_77960_j() == WILDCARD_VALUE && !strict || target.func_77960_j() == input.func_77960_j());
    }
}
