// Stand-in for Minecraft 1.12.2's net.minecraft.init.Items: the vanilla items the mod and the stand-in
// use (the buckets, redstone, the iron ingot and nugget, and the block items of the vanilla blocks
// that have one), each with its registry name ("minecraft:...").
package net.minecraft.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.item.ItemBucket;

public class Items {
    private static final List<Item> ALL = new ArrayList<Item>();

    public static final Item AIR = register("air", new ItemBlock(Blocks.field_150350_a));
    /** BUCKET */
    public static final Item field_151133_ar = register("bucket", new ItemBucket(Blocks.field_150350_a));
    /** WATER_BUCKET */
    public static final Item field_151131_as = register("water_bucket", new ItemBucket(Blocks.field_150358_i));
    /** LAVA_BUCKET */
    public static final Item field_151129_at = register("lava_bucket", new ItemBucket(Blocks.field_150356_k));
    /** REDSTONE */
    public static final Item field_151137_ax = register("redstone", new Item());
    public static final Item IRON_INGOT = register("iron_ingot", new Item());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item());

    static {
        for (Block block : new Block[]{Blocks.field_150348_b, Blocks.DIRT, Blocks.field_150347_e, Blocks.BEDROCK,
                Blocks.SAND, Blocks.GRAVEL, Blocks.field_150360_v, Blocks.STICKY_PISTON, Blocks.PISTON,
                Blocks.field_150340_R, Blocks.field_150343_Z, Blocks.FARMLAND, Blocks.field_150432_aD, Blocks.field_150424_aL,
                Blocks.field_150425_aM, Blocks.GRASS_PATH, Blocks.field_189877_df}) {
            ItemBlock item = new ItemBlock(block);
            if (block == Blocks.field_150360_v) {
                item.func_77627_a(true);
            }
            register(block.getRegistryName().func_110623_a(), item);
        }
    }

    private Items() {
    }

    private static Item register(String name, Item item) {
        item.setRegistryName("minecraft", name);
        if (!(item instanceof ItemBlock)) {
            item.func_77655_b(name);
        }
        ALL.add(item);
        return item;
    }

    /** Every item above, in declaration order (for the registries). */
    public static List<Item> all() {
        return Collections.unmodifiableList(ALL);
    }
}
