// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagLong: a long tag (type id 4).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTPrimitive {
    private long data;

    NBTTagLong() {
    }

    public NBTTagLong(long data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeLong(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readLong();
    }

    @Override
    public byte getId() {
        return (byte) 4;
    }

    @Override
    public NBTTagLong copy() {
        return new NBTTagLong(this.data);
    }

    @Override
    public long func_150291_c() {
        return (long) this.data;
    }

    @Override
    public int getInt() {
        return (int) this.data;
    }

    @Override
    public short getShort() {
        return (short) this.data;
    }

    @Override
    public byte getByte() {
        return (byte) this.data;
    }

    @Override
    public double getDouble() {
        return (double) this.data;
    }

    @Override
    public float getFloat() {
        return (float) this.data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagLong && ((NBTTagLong) other).data == this.data;
    }

    /**
     * Minecraft XORs the value's hash with the type id 4; this returns Long.hashCode alone, so
     * hashes differ.
     */
    @Override
    public int hashCode() {
        return Long.hashCode(this.data);
    }

    @Override
    public String toString() {
        return this.data + "L";
    }
}
