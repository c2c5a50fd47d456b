// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagByte: a byte tag (type id 1).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTPrimitive {
    private byte data;

    NBTTagByte() {
    }

    public NBTTagByte(byte data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeByte(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readByte();
    }

    @Override
    public byte getId() {
        return (byte) 1;
    }

    @Override
    public NBTTagByte copy() {
        return new NBTTagByte(this.data);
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
        return other instanceof NBTTagByte && ((NBTTagByte) other).data == this.data;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(this.data);
    }

    @Override
    public String toString() {
        return this.data + "b";
    }
}
