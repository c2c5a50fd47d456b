// Stand-in for Minecraft 1.12.2's net.minecraft.block.material.MapColor: the colour a block shows on a map.
package net.minecraft.block.material;

public class MapColor {
    public static final MapColor AIR = new MapColor(0, 0x000000);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor TNT = new MapColor(4, 0xFF0000);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);
    public static final MapColor IRON = new MapColor(6, 0xA7A7A7);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor YELLOW = new MapColor(18, 0xE5E533);
    public static final MapColor GOLD = new MapColor(30, 0xFAEE4D);
    public static final MapColor BLACK = new MapColor(29, 0x191919);
    public static final MapColor NETHERRACK = new MapColor(35, 0x700200);
    public static final MapColor BROWN = new MapColor(26, 0x664C33);

    public final int colorIndex;
    public final int colorValue;

    /**
     * Minecraft's constructor accepts only indices 0 to 63 and records each colour in a shared
     * table by index; this stub checks nothing and records nothing.
     */
    public MapColor(int index, int color) {
        this.colorIndex = index;
        this.colorValue = color;
    }
}
