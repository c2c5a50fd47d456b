// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagList: a list of tags of one type (type id 9).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NBTTagList extends NBTBase implements Iterable<NBTBase> {
    private List<NBTBase> tagList = new ArrayList<NBTBase>();
    /** Type id of the elements; 0 while the list is empty and untyped. */
    private byte tagType = 0;

    @Override
    void write(DataOutput output) throws IOException {
        this.tagType = this.tagList.isEmpty() ? 0 : this.tagList.get(0).getId();
        output.writeByte(this.tagType);
        output.writeInt(this.tagList.size());
        for (NBTBase tag : this.tagList) {
            tag.write(output);
        }
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        // Depth and element-type errors throw IOException in this stub; Minecraft throws
        // RuntimeException for both and also counts bytes against a size tracker.
        if (depth > 512) throw new IOException("NBT nested deeper than 512");
        this.tagType = input.readByte();
        int count = input.readInt();
        if (this.tagType == 0 && count > 0) throw new IOException("list of END tags with " + count + " elements");
        this.tagList = new ArrayList<NBTBase>(count);
        for (int i = 0; i < count; i++) {
            NBTBase tag = NBTBase.create(this.tagType);
            tag.read(input, depth + 1);
            this.tagList.add(tag);
        }
    }

    @Override
    public byte getId() {
        return (byte) 9;
    }

    /** appendTag: adds a tag of the list's type (the first tag sets the type); others are refused */
    public void func_74742_a(NBTBase tag) {
        // Refused tags are dropped silently here; Minecraft logs a warning for an END tag or a
        // mismatched type.
        if (tag.getId() == 0) return;
        if (this.tagType == 0) {
            this.tagType = tag.getId();
        } else if (this.tagType != tag.getId()) {
            return;
        }
        this.tagList.add(tag);
    }

    public void set(int index, NBTBase tag) {
        // Also silent for a bad index or type, where Minecraft logs a warning.
        if (tag.getId() == 0 || index < 0 || index >= this.tagList.size()) return;
        if (this.tagType == 0) {
            this.tagType = tag.getId();
        } else if (this.tagType != tag.getId()) {
            return;
        }
        this.tagList.set(index, tag);
    }

    public NBTBase removeTag(int index) {
        return this.tagList.remove(index);
    }

    /** getCompoundTagAt: the compound at the index, or an empty compound */
    public NBTTagCompound func_150305_b(int index) {
        if (index >= 0 && index < this.tagList.size()) {
            NBTBase tag = this.tagList.get(index);
            if (tag.getId() == 10) return (NBTTagCompound) tag;
        }
        return new NBTTagCompound();
    }

    public int getIntAt(int index) {
        if (index >= 0 && index < this.tagList.size()) {
            NBTBase tag = this.tagList.get(index);
            if (tag.getId() == 3) return ((NBTTagInt) tag).getInt();
        }
        return 0;
    }

    public String getStringTagAt(int index) {
        if (index >= 0 && index < this.tagList.size()) {
            NBTBase tag = this.tagList.get(index);
            return tag.getId() == 8 ? ((NBTTagString) tag).getString() : tag.toString();
        }
        return "";
    }

    /** get: the tag at the index, or an END tag */
    public NBTBase func_179238_g(int index) {
        return index >= 0 && index < this.tagList.size() ? this.tagList.get(index) : new NBTTagEnd();
    }

    /** tagCount */
    public int func_74745_c() {
        return this.tagList.size();
    }

    public int getTagType() {
        return this.tagType;
    }

    @Override
    public boolean hasNoTags() {
        return this.tagList.isEmpty();
    }

    @Override
    public NBTTagList copy() {
        NBTTagList copy = new NBTTagList();
        copy.tagType = this.tagType;
        for (NBTBase tag : this.tagList) {
            copy.tagList.add(tag.copy());
        }
        return copy;
    }

    @Override
    public Iterator<NBTBase> iterator() {
        return this.tagList.iterator();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagList && ((NBTTagList) other).tagType == this.tagType
                && ((NBTTagList) other).tagList.equals(this.tagList);
    }

    @Override
    public int hashCode() {
        // Minecraft XORs this with the list's type id 9; this stub returns the list's hash alone.
        return this.tagList.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < this.tagList.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(this.tagList.get(i));
        }
        return sb.append(']').toString();
    }
}
