// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagIntArray: an int array tag (type id 11).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagIntArray extends NBTBase {
    private int[] data;

    NBTTagIntArray() {
        this(new int[0]);
    }

    public NBTTagIntArray(int[] data) {
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeInt(this.data.length);
        for (int value : this.data) {
            output.writeInt(value);
        }
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = new int[input.readInt()];
        for (int i = 0; i < this.data.length; i++) {
            this.data[i] = input.readInt();
        }
    }

    @Override
    public byte getId() {
        return (byte) 11;
    }

    public int[] getIntArray() {
        return this.data;
    }

    @Override
    public NBTTagIntArray copy() {
        return new NBTTagIntArray(this.data.clone());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagIntArray && Arrays.equals(((NBTTagIntArray) other).data, this.data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.data);
    }

    /**
     * Arrays.toString leaves a space after each comma, giving [I;1, 2]; Minecraft writes [I;1,2].
     */
    @Override
    public String toString() {
        return "[I;" + Arrays.toString(this.data).replace("[", "").replace("]", "") + "]";
    }
}
