// Stand-in for Minecraft 1.12.2's net.minecraft.util.datafix.FixTypes: the kinds of saved data.
package net.minecraft.util.datafix;

public enum FixTypes implements IFixType {
    LEVEL,
    PLAYER,
    CHUNK,
    BLOCK_ENTITY,
    ENTITY,
    ITEM_INSTANCE,
    OPTIONS,
    STRUCTURE;
}
