// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagLongArray: a long array tag (type id 12).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagLongArray extends NBTBase {
    private long[] data;

    NBTTagLongArray() {
        this(new long[0]);
    }

    public NBTTagLongArray(long[] data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeInt(this.data.length);
        for (long value : this.data) {
            output.writeLong(value);
        }
    }

    /**
     * Allocates the read count with no size accounting; Minecraft charges each element to a size
     * tracker first and fails past its limit.
     */
    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = new long[input.readInt()];
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = input.readLong();
        }
    }

    @Override
    public byte getId() {
        return (byte) 12;
    }

    public long[] getLongArray() {
        return this.data;
    }

    @Override
    public NBTTagLongArray copy() {
        return new NBTTagLongArray(this.data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagLongArray && Arrays.equals(((NBTTagLongArray) other).data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        return "[L;" + Arrays.toString(this.data).replace("[", "").replace("]", "") + "]";
    }
}
