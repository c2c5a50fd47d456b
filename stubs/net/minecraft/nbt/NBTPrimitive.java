// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTPrimitive: the numeric tags, readable as any number type.
package net.minecraft.nbt;

public abstract class NBTPrimitive extends NBTBase {
    /** getLong */
    public abstract long func_150291_c();

    public abstract int getInt();

    public abstract short getShort();

    public abstract byte getByte();

    public abstract double getDouble();

    public abstract float getFloat();
}
