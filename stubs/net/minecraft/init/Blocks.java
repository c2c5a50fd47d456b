// Stand-in for Minecraft 1.12.2's net.minecraft.init.Blocks: the vanilla block instances the mod and the
// world stand-in use, each with its registry name ("minecraft:...") and a numeric id in declaration order.
package net.minecraft.init;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockAir;
import net.minecraft.block.BlockCompressedPowered;
import net.minecraft.block.BlockDynamicLiquid;
import net.minecraft.block.BlockFalling;
import net.minecraft.block.BlockFarmland;
import net.minecraft.block.BlockFire;
import net.minecraft.block.BlockGrassPath;
import net.minecraft.block.BlockIce;
import net.minecraft.block.BlockMagma;
import net.minecraft.block.BlockPistonBase;
import net.minecraft.block.BlockPistonExtension;
import net.minecraft.block.BlockSponge;
import net.minecraft.block.BlockStaticLiquid;
import net.minecraft.block.SoundType;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;

/**
 * Builds each vanilla block the mod uses when the class loads, gives it its "minecraft:" registry
 * name, translation key and an id, and keeps all of them in declaration order for all().
 * Minecraft's own Blocks builds none of its blocks: it looks each one up in the block registry
 * filled at bootstrap, and it has no such list. This stub also holds only some of the vanilla
 * blocks.
 */
public class Blocks {
    private static final List<Block> ALL = new ArrayList<Block>();

    /** AIR */
    public static final Block field_150350_a = register("air", new BlockAir());
    /** STONE */
    public static final Block field_150348_b = register("stone",
            new Block(Material.field_151576_e).func_149711_c(1.5F).func_149752_b(10.0F).func_149672_a(SoundType.STONE));
    public static final Block DIRT = register("dirt",
            new Block(Material.field_151578_c).func_149711_c(0.5F).func_149672_a(SoundType.GROUND));
    /** COBBLESTONE */
    public static final Block field_150347_e = register("cobblestone",
            new Block(Material.field_151576_e).func_149711_c(2.0F).func_149752_b(10.0F).func_149672_a(SoundType.STONE));
    public static final Block BEDROCK = register("bedrock",
            new Block(Material.field_151576_e).setBlockUnbreakable().func_149752_b(6000000.0F));
    /** FLOWING_WATER */
    public static final BlockDynamicLiquid field_150358_i = register("flowing_water",
            new BlockDynamicLiquid(Material.field_151586_h));
    /** WATER */
    public static final BlockStaticLiquid field_150355_j = register("water",
            new BlockStaticLiquid(Material.field_151586_h));
    /** FLOWING_LAVA */
    public static final BlockDynamicLiquid field_150356_k = register("flowing_lava",
            new BlockDynamicLiquid(Material.field_151587_i));
    /** LAVA */
    public static final BlockStaticLiquid field_150353_l = register("lava",
            new BlockStaticLiquid(Material.field_151587_i));
    public static final Block SAND = register("sand",
            new BlockFalling(Material.field_151595_p).func_149711_c(0.5F).func_149672_a(SoundType.SAND));
    public static final Block GRAVEL = register("gravel",
            new BlockFalling(Material.field_151595_p, MapColor.STONE).func_149711_c(0.6F).func_149672_a(SoundType.GROUND));
    /** SPONGE */
    public static final Block field_150360_v = register("sponge", new BlockSponge());
    public static final Block STICKY_PISTON = register("sticky_piston", new BlockPistonBase(true));
    public static final Block PISTON = register("piston", new BlockPistonBase(false));
    public static final Block PISTON_HEAD = register("piston_head", new BlockPistonExtension());
    /** GOLD_BLOCK */
    public static final Block field_150340_R = register("gold_block",
            new Block(Material.field_151573_f, MapColor.GOLD).func_149711_c(3.0F).func_149752_b(10.0F)
                    .func_149672_a(SoundType.field_185852_e));
    /** OBSIDIAN */
    public static final Block field_150343_Z = register("obsidian",
            new Block(Material.field_151576_e, MapColor.BLACK).func_149711_c(50.0F).func_149752_b(2000.0F)
                    .func_149672_a(SoundType.STONE));
    /** FIRE */
    public static final Block field_150480_ab = register("fire", new BlockFire());
    public static final Block FARMLAND = register("farmland", new BlockFarmland());
    /** ICE */
    public static final Block field_150432_aD = register("ice", new BlockIce());
    /** NETHERRACK */
    public static final Block field_150424_aL = register("netherrack",
            new Block(Material.field_151576_e, MapColor.NETHERRACK).func_149711_c(0.4F).func_149672_a(SoundType.STONE));
    /** SOUL_SAND */
    public static final Block field_150425_aM = register("soul_sand",
            new Block(Material.field_151595_p, MapColor.BROWN).func_149711_c(0.5F).func_149672_a(SoundType.SAND));
    public static final Block GRASS_PATH = register("grass_path", new BlockGrassPath());
    /** MAGMA */
    public static final Block field_189877_df = register("magma", new BlockMagma());
    public static final Block PLANKS = register("planks",
            new Block(Material.WOOD).func_149711_c(2.0F).func_149752_b(5.0F).func_149672_a(SoundType.WOOD));
    /** REDSTONE_BLOCK */
    public static final Block field_150451_bE = register("redstone_block",
            new BlockCompressedPowered(Material.field_151573_f, MapColor.TNT).func_149711_c(5.0F).func_149752_b(10.0F)
                    .func_149672_a(SoundType.field_185852_e));

    private Blocks() {
    }

    private static <T extends Block> T register(String name, T block) {
        block.setRegistryName("minecraft", name);
        block.func_149663_c(name);
        Block.registerId(block);
        ALL.add(block);
        return block;
    }

    /** Every block above, in declaration order (for the registries). */
    public static List<Block> all() {
        return Collections.unmodifiableList(ALL);
    }
}
