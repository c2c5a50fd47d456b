// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagDouble: a double tag (type id 6).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTPrimitive {
    private double data;

    NBTTagDouble() {
    }

    public NBTTagDouble(double data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeDouble(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readDouble();
    }

    @Override
    public byte getId() {
        return (byte) 6;
    }

    @Override
    public NBTTagDouble copy() {
        return new NBTTagDouble(this.data);
    }

    /**
     * Integer getters here cast, truncating toward zero, so -1.5 gives -1; Minecraft floors them
     * first, giving -2, and masks the short and byte results.
     */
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
        return other instanceof NBTTagDouble && ((NBTTagDouble) other).data == this.data;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.data);
    }

    @Override
    public String toString() {
        return this.data + "d";
    }
}
