package com.fenrotix.realisticfinitefluids.items;

import com.fenrotix.realisticfinitefluids.init.ModContent;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;

public class ItemBase extends Item {

    public ItemBase(String name) {
        func_77655_b(name);
        // The given name serves as both the translation key and the registry name.
        setRegistryName(name);

        this.func_77637_a(CreativeTabs.field_78026_f);

        // Registers the item in ModContent.ITEMS on construction, so each instance is added exactly
        // once.
        ModContent.ITEMS.add(this);
    }
}
