// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagEnd: the end marker of a compound (type id 0).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagEnd extends NBTBase {
    @Override
    void write(DataOutput output) throws IOException {
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
    }

    @Override
    public byte getId() {
        return (byte) 0;
    }

    @Override
    public NBTTagEnd copy() {
        return new NBTTagEnd();
    }

    @Override
    public String toString() {
        return "END";
    }
}
