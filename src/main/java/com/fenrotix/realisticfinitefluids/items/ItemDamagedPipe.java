/*
 * Item whose metadata selects a PipeTier.Material by ordinal; the unlocalized name and the
 * creative listing both resolve metadata through getMaterial.
 */
package com.fenrotix.realisticfinitefluids.items;

import com.fenrotix.realisticfinitefluids.blocks.PipeTier;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/**
 * Damaged pipe item, one subtype per pipe material (metadata = material ordinal).
 */

public class ItemDamagedPipe extends Item {

    public ItemDamagedPipe() {
        func_77627_a(true);
        func_77656_e(0);
    }

    public static PipeTier.Material getMaterial(int metadata) {
        PipeTier.Material[] materials = PipeTier.Material.values();
        // Out-of-range metadata, such as -1 or 99, falls back to IRON instead of throwing.
        return metadata >= 0 && metadata < materials.length ? materials[metadata] : PipeTier.Material.IRON;
    }

    @Override
    public String func_77667_c(ItemStack stack) {
        return super.func_77658_a() + "." + getMaterial(stack.func_77960_j()).name;
    }

    @Override
    public void func_150895_a(CreativeTabs tab, NonNullList<ItemStack> items) {
        if (!func_194125_a(tab)) {
            return;
        }
        // Only craftable materials are listed, each as a single stack whose metadata is its
        // ordinal, so getMaterial maps it straight back.
        for (PipeTier.Material material : PipeTier.Material.values()) {
            if (material.isCraftable) {
                items.add(new ItemStack(this, 1, material.ordinal()));
            }
        }
    }
}
