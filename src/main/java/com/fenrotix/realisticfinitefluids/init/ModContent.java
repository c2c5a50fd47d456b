/*
 * Builds all of the mod's blocks and items as static constants when the class initializes, and
 * adds smelting recipes that turn damaged pipes back into nuggets. Each block or item passes
 * through a helper. The helper sets its registry name under the realisticfinitefluids domain, its
 * translation key and the shared creative tab. It then appends the object to the public lists
 * BLOCKS, ITEMS and ITEMS_WITH_DEFAULT_MODEL. Pipes are kept in a grid indexed by material and
 * size so getPipe can look one up. Because the lists fill during static initialization, the order
 * of the field declarations matters.
 */
package com.fenrotix.realisticfinitefluids.init;

import com.fenrotix.realisticfinitefluids.blocks.BlockAdvancedFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockCreativeFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidGrate;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.BlockFluidPump;
import com.fenrotix.realisticfinitefluids.blocks.BlockPurgeValve;
import com.fenrotix.realisticfinitefluids.blocks.ItemBlockFluidPipe;
import com.fenrotix.realisticfinitefluids.blocks.PipeTier;
import com.fenrotix.realisticfinitefluids.blocks.PumpTier;
import com.fenrotix.realisticfinitefluids.items.ItemDamagedPipe;
import com.fenrotix.realisticfinitefluids.items.ItemFluidWrench;
import com.fenrotix.realisticfinitefluids.items.ItemPartialBucket;
import com.fenrotix.realisticfinitefluids.items.ItemPumpUpgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.block.Block;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.minecraftforge.oredict.OreDictionary;

public final class ModContent {
    /**
     * The icon stack names FLUID_PUMP_T3, which is declared further down; the field is read only
     * when func_78016_d runs, not when the tab object is built, so the later declaration does not
     * break construction here.
     */
    public static final CreativeTabs RFF_TAB = new CreativeTabs("realisticfinitefluids") {
        @Override
        public ItemStack func_78016_d() {
            return new ItemStack(FLUID_PUMP_T3);
        }
    };

    /**
     * These lists must stay above every block and item constant: static fields initialize top to
     * bottom and the helpers add to them, so a list declared below would still be null and throw.
     */
    public static final List<Block> BLOCKS = new ArrayList<>();
    public static final List<Item> ITEMS = new ArrayList<>();
    /**
     * Holds every item block plus items made through namedItem; PARTIAL_BUCKET is left out and
     * appears in ITEMS only.
     */
    public static final List<Item> ITEMS_WITH_DEFAULT_MODEL = new ArrayList<>();

    /**
     * Adds one recipe per listed pipe material: a damaged pipe smelts into four of that material's
     * nuggets and gives 0.1 experience.
     */
    public static void registerSmelting() {
        addDamagedPipeSmelting(PipeTier.Material.IRON, "nuggetIron", 4);
        addDamagedPipeSmelting(PipeTier.Material.BRONZE, "nuggetBronze", 4);
        addDamagedPipeSmelting(PipeTier.Material.STEEL, "nuggetSteel", 4);
    }

    private static void addDamagedPipeSmelting(PipeTier.Material material, String nuggetOreName, int nuggetCount) {
        // With false the ore dictionary is not given a new entry for an unknown name; if no nugget
        // is registered under it, the method returns and that material gets no recipe.
        List<ItemStack> nuggets = OreDictionary.getOres(nuggetOreName, false);
        if (nuggets.isEmpty()) return;

        // Only the first registered nugget is used as the output.
        ItemStack result = nuggets.get(0).func_77946_l();
        // A wildcard metadata marks an entry that matches every variant, so it is replaced by 0 to
        // make the output name a single variant before its count is set.
        if (result.func_77960_j() == OreDictionary.WILDCARD_VALUE) {
            result.func_77964_b(0);
        }
        result.func_190920_e(nuggetCount);
        // The input is one damaged pipe whose metadata equals the material's ordinal, so each
        // material maps to its own damaged-pipe variant.
        GameRegistry.addSmelting(new ItemStack(DAMAGED_PIPE, 1, material.ordinal()), result, 0.1f);
    }

    // Blocks
    public static final Block FLUID_GRATE = block(new BlockFluidGrate(), "fluid_grate", RFF_TAB);

    /**
     * Registry and translation names join fluid_pump_ with the tier's name field.
     */
    public static final Block FLUID_PUMP_T1 = block(new BlockFluidPump(PumpTier.TIER1), "fluid_pump_" + PumpTier.TIER1.name, RFF_TAB);
    public static final Block FLUID_PUMP_T2 = block(new BlockFluidPump(PumpTier.TIER2), "fluid_pump_" + PumpTier.TIER2.name, RFF_TAB);
    public static final Block FLUID_PUMP_T3 = block(new BlockFluidPump(PumpTier.TIER3), "fluid_pump_" + PumpTier.TIER3.name, RFF_TAB);

    /**
     * Declared between the pumps and the purge valve, so the pipes enter BLOCKS and ITEMS at that
     * point, one material after another.
     */
    public static final Block[][] FLUID_PIPES = createPipes();

    public static final Block PURGE_VALVE = block(new BlockPurgeValve(), "purge_valve", RFF_TAB);
    public static final Block ADVANCED_FLUID_PUMP = block(new BlockAdvancedFluidPump(), "advanced_fluid_pump", RFF_TAB);
    public static final Block CREATIVE_FLUID_PUMP = block(new BlockCreativeFluidPump(), "creative_fluid_pump", RFF_TAB);

    // Items
    public static final Item PARTIAL_BUCKET = item(ItemPartialBucket.INSTANCE.func_77637_a(RFF_TAB), false);
    public static final Item DAMAGED_PIPE = namedItem(new ItemDamagedPipe(), "damaged_pipe", RFF_TAB);
    public static final Item WRENCH = namedItem(new ItemFluidWrench(), "fluid_wrench", RFF_TAB);
    public static final Item PUMP_UPGRADE_CHUNK_LOADER = namedItem(new ItemPumpUpgrade(ItemPumpUpgrade.Type.CHUNK_LOADER), "pump_upgrade_chunk_loader", RFF_TAB);
    public static final Item PUMP_UPGRADE_MUFFLER = namedItem(new ItemPumpUpgrade(ItemPumpUpgrade.Type.MUFFLER), "pump_upgrade_muffler", RFF_TAB);

    private static Block block(Block block, String name, CreativeTabs creativeTab) {
        // Shorthand for blocks whose item form is a plain ItemBlock.
        return block(block, name, creativeTab, ItemBlock::new);
    }

    private static Block block(Block block, String name, CreativeTabs creativeTab, Function<Block, ItemBlock> itemBlockFactory) {
        block.setRegistryName("realisticfinitefluids", name);
        block.func_149663_c(name);
        block.func_149647_a(creativeTab);
        BLOCKS.add(block);
        // The item block takes the block's registry name; the factory lets pipes supply
        // ItemBlockFluidPipe instead of ItemBlock.
        Item itemBlock = itemBlockFactory.apply(block).setRegistryName(block.getRegistryName());
        ITEMS.add(itemBlock);
        // Every item block made here is counted as using the default model.
        ITEMS_WITH_DEFAULT_MODEL.add(itemBlock);
        return block;
    }

    /**
     * One name serves as both registry path and translation key, and items made this way always
     * join the default-model list.
     */
    private static Item namedItem(Item item, String name, CreativeTabs creativeTab) {
        item.setRegistryName("realisticfinitefluids", name);
        item.func_77655_b(name);
        item.func_77637_a(creativeTab);
        return item(item, true);
    }

    /**
     * Items passed false, such as the partial bucket, are added to ITEMS but skipped for the
     * default-model list.
     */
    private static Item item(Item item, boolean useDefaultModel) {
        ITEMS.add(item);
        if (useDefaultModel) {
            ITEMS_WITH_DEFAULT_MODEL.add(item);
        }
        return item;
    }

    private static Block[][] createPipes() {
        PipeTier.Material[] materials = PipeTier.Material.values();
        PipeTier.Size[] sizes = PipeTier.Size.values();
        // Rows are materials and columns are sizes, matching the ordinal lookup in getPipe; sizing
        // from values() gives each enum constant a slot.
        Block[][] pipes = new Block[materials.length][sizes.length];

        for (PipeTier.Material material : materials) {
            for (PipeTier.Size size : sizes) {
                // A material named a and a size named b give the name fluid_pipe_a_b.
                String name = "fluid_pipe_" + material.name + "_" + size.name;
                pipes[material.ordinal()][size.ordinal()] = block(
                    new BlockFluidPipe(size, material),
                    name,
                    RFF_TAB,
                    ItemBlockFluidPipe::new
                );
            }
        }

        return pipes;
    }

    public static Block getPipe(PipeTier.Material material, PipeTier.Size size) {
        // A null material or size throws when its ordinal is read.
        return FLUID_PIPES[material.ordinal()][size.ordinal()];
    }
}
