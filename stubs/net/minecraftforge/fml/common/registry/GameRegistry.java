// Stand-in for Forge 1.12.2's net.minecraftforge.fml.common.registry.GameRegistry: registers tile
// entity classes under their ids and keeps the smelting recipes mods add.
package net.minecraftforge.fml.common.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

public class GameRegistry {
    private static final List<SmeltingRecipe> SMELTING = Collections.synchronizedList(new ArrayList<SmeltingRecipe>());

    public static void registerTileEntity(Class<? extends TileEntity> tileEntityClass, ResourceLocation key) {
        TileEntity.register(key.toString(), tileEntityClass);
    }

    public static void addSmelting(ItemStack input, ItemStack output, float xp) {
        SMELTING.add(new SmeltingRecipe(input.func_77946_l(), output.func_77946_l(), xp));
    }

    /** The smelting recipes added so far, in order (for the furnace stand-in). */
    public static List<SmeltingRecipe> getSmeltingRecipes() {
        synchronized (SMELTING) {
            return new ArrayList<SmeltingRecipe>(SMELTING);
        }
    }

    public static final class SmeltingRecipe {
        public final ItemStack input;
        public final ItemStack output;
        public final float experience;

        SmeltingRecipe(ItemStack input, ItemStack output, float experience) {
            this.input = input;
            this.output = output;
            this.experience = experience;
        }
    }
}
