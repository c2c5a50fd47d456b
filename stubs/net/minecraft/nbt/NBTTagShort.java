// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagShort: a short tag (type id 2).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTPrimitive {
    private short data;

    NBTTagShort() {
    }

    public NBTTagShort(short data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeShort(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readShort();
    }

    @Override
    public byte getId() {
        return (byte) 2;
    }

    @Override
    public NBTTagShort copy() {
        return new NBTTagShort(this.data);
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
        return other instanceof NBTTagShort && ((NBTTagShort) other).data == this.data;
    }

    /**
     * Minecraft XORs the value with the type id 2; this returns Short.hashCode alone.
     */
    @Override
    public int hashCode() {
        return Short.hashCode(this.data);
    }

    @Override
    public String toString() {
        return this.data + "s";
    }
}
