// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagByteArray: a byte array tag (type id 7).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagByteArray extends NBTBase {
    private byte[] data;

    NBTTagByteArray() {
        this(new byte[0]);
    }

    public NBTTagByteArray(byte[] data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeInt(this.data.length);
        output.write(this.data);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = new byte[input.readInt()];
        input.readFully(this.data);
    }

    @Override
    public byte getId() {
        return (byte) 7;
    }

    public byte[] getByteArray() {
        return this.data;
    }

    @Override
    public NBTTagByteArray copy() {
        return new NBTTagByteArray(this.data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagByteArray && Arrays.equals(((NBTTagByteArray) other).data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    @Override
    public String toString() {
        return "[B;" + this.data.length + " bytes]";
    }
}
