// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTBase: a typed value of the named binary tag
// format (type ids 0 end, 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 7 byte array,
// 8 string, 9 list, 10 compound, 11 int array, 12 long array).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class NBTBase {
    public static final String[] NBT_TYPES = new String[]{"END", "BYTE", "SHORT", "INT", "LONG", "FLOAT", "DOUBLE",
            "BYTE[]", "STRING", "LIST", "COMPOUND", "INT[]", "LONG[]"};

    /** Writes the payload (without type id or name). */
    abstract void write(DataOutput output) throws IOException;

    /** Reads the payload (without type id or name). */
    abstract void read(DataInput input, int depth) throws IOException;

    /** getId: the type id */
    public abstract byte getId();

    public abstract NBTBase copy();

    public boolean hasNoTags() {
        return false;
    }

    @Override
    public abstract String toString();

    protected static NBTBase create(byte id) {
        switch (id) {
            case 0: return new NBTTagEnd();
            case 1: return new NBTTagByte();
            case 2: return new NBTTagShort();
            case 3: return new NBTTagInt();
            case 4: return new NBTTagLong();
            case 5: return new NBTTagFloat();
            case 6: return new NBTTagDouble();
            case 7: return new NBTTagByteArray();
            case 8: return new NBTTagString();
            case 9: return new NBTTagList();
            case 10: return new NBTTagCompound();
            case 11: return new NBTTagIntArray();
            case 12: return new NBTTagLongArray();
            default: throw new IllegalArgumentException("unknown NBT type id " + id);
        }
    }

    public static String getTypeName(int id) {
        return id >= 0 && id < NBT_TYPES.length ? NBT_TYPES[id] : "UNKNOWN";
    }
}
