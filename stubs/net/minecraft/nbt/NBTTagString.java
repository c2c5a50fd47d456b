// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagString: a string tag (type id 8).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString extends NBTBase {
    private String data;

    public NBTTagString() {
        this("");
    }

    public NBTTagString(String data) {
        if (data == null) throw new NullPointerException("null string in a string tag");
        this.data = data;
    }

    @Override
    void write(DataOutput output) throws IOException {
        output.writeUTF(this.data);
    }

    /**
     * Reads with no size accounting; Minecraft charges the string's length to a size tracker and
     * fails past its limit.
     */
    @Override
    void read(DataInput input, int depth) throws IOException {
        this.data = input.readUTF();
    }

    @Override
    public byte getId() {
        return (byte) 8;
    }

    public String getString() {
        return this.data;
    }

    @Override
    public NBTTagString copy() {
        return new NBTTagString(this.data);
    }

    @Override
    public boolean hasNoTags() {
        return this.data.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagString && ((NBTTagString) other).data.equals(this.data);
    }

    @Override
    public int hashCode() {
        return this.data.hashCode();
    }

    @Override
    public String toString() {
        return "\"" + this.data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
