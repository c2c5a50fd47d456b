// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagFloat: a float tag (type id 5).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTPrimitive {
    private float data;

    NBTTagFloat() {
    }

    public NBTTagFloat(float data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeFloat(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readFloat();
    }

    @Override
    public byte getId() {
        return (byte) 5;
    }

    @Override
    public NBTTagFloat copy() {
        return new NBTTagFloat(this.data);
    }

    @Override
    public long func_150291_c() {
        return (long) this.data;
    }

    /**
     * getInt, getShort and getByte cast here, truncating toward zero, so -1.5f gives -1; Minecraft
     * floors them first, giving -2.
     */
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
        return other instanceof NBTTagFloat && ((NBTTagFloat) other).data == this.data;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(this.data);
    }

    @Override
    public String toString() {
        return this.data + "f";
    }
}
