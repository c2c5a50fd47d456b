// Stand-in for Minecraft 1.12.2's net.minecraft.creativetab.CreativeTabs: a named creative-inventory tab
// with an icon; every tab created is listed in creation order.
package net.minecraft.creativetab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;

public abstract class CreativeTabs {
    private static final List<CreativeTabs> TABS = new ArrayList<CreativeTabs>();

    /** MISC */
    public static final CreativeTabs field_78026_f = new CreativeTabs("misc") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(Items.field_151129_at);
        }
    };

    private final int index;
    private final String label;
    private ItemStack icon;

    public CreativeTabs(String label) {
        synchronized (TABS) {
            this.index = TABS.size();
            TABS.add(this);
        }
        this.label = label;
    }

    public static List<CreativeTabs> getTabs() {
        synchronized (TABS) {
            return Collections.unmodifiableList(new ArrayList<CreativeTabs>(TABS));
        }
    }

    public int getIndex() {
        return this.index;
    }

    public String getTabLabel() {
        return this.label;
    }

    public String getTranslationKey() {
        return "itemGroup." + this.label;
    }

    /** The icon, created once on first use. */
    public ItemStack getIcon() {
        // Only a null icon is rebuilt here, so an empty stack returned by func_78016_d stays
        // cached, unlike Minecraft, which calls it again whenever the cached icon is empty.
        if (this.icon == null) {
            this.icon = this.func_78016_d();
        }
        return this.icon;
    }

    /** createIcon */
    public abstract ItemStack func_78016_d();
}
