// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.NBTTagCompound: a map from names to tags (type id
// 10). Getters return the neutral value (0, "", empty) when the key is missing or of another type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.annotation.Nullable;

public class NBTTagCompound extends NBTBase {
    /** Type id wildcard of func_150297_b: any numeric tag. */
    private static final int ANY_NUMERIC = 99;

    private final Map<String, NBTBase> tagMap = new TreeMap<String, NBTBase>();

    @Override
    void write(DataOutput output) throws IOException {
        for (Map.Entry<String, NBTBase> entry : this.tagMap.entrySet()) {
            NBTBase tag = entry.getValue();
            output.writeByte(tag.getId());
            if (tag.getId() != 0) {
                output.writeUTF(entry.getKey());
                tag.write(output);
            }
        }
        output.writeByte(0);
    }

    @Override
    void read(DataInput input, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested deeper than 512");
        this.tagMap.clear();
        byte id;
        while ((id = input.readByte()) != 0) {
            String key = input.readUTF();
            NBTBase tag = NBTBase.create(id);
            tag.read(input, depth + 1);
            this.tagMap.put(key, tag);
        }
    }

    @Override
    public byte getId() {
        return (byte) 10;
    }

    public Set<String> getKeySet() {
        return this.tagMap.keySet();
    }

    public int getSize() {
        return this.tagMap.size();
    }

    /** setTag */
    public void func_74782_a(String key, NBTBase value) {
        this.tagMap.put(key, value);
    }

    /** setByte */
    public void func_74774_a(String key, byte value) {
        this.tagMap.put(key, new NBTTagByte(value));
    }

    public void setShort(String key, short value) {
        this.tagMap.put(key, new NBTTagShort(value));
    }

    /** setInteger */
    public void func_74768_a(String key, int value) {
        this.tagMap.put(key, new NBTTagInt(value));
    }

    /** setLong */
    public void func_74772_a(String key, long value) {
        this.tagMap.put(key, new NBTTagLong(value));
    }

    public void setFloat(String key, float value) {
        this.tagMap.put(key, new NBTTagFloat(value));
    }

    /** setDouble */
    public void func_74780_a(String key, double value) {
        this.tagMap.put(key, new NBTTagDouble(value));
    }

    /** setString */
    public void func_74778_a(String key, String value) {
        this.tagMap.put(key, new NBTTagString(value));
    }

    /** setByteArray */
    public void func_74773_a(String key, byte[] value) {
        this.tagMap.put(key, new NBTTagByteArray(value));
    }

    public void setIntArray(String key, int[] value) {
        this.tagMap.put(key, new NBTTagIntArray(value));
    }

    public void setLongArray(String key, long[] value) {
        this.tagMap.put(key, new NBTTagLongArray(value));
    }

    /** setBoolean: stored as a byte 1 or 0 */
    public void func_74757_a(String key, boolean value) {
        this.func_74774_a(key, (byte) (value ? 1 : 0));
    }

    public void setUniqueId(String key, UUID value) {
        this.func_74772_a(key + "Most", value.getMostSignificantBits());
        this.func_74772_a(key + "Least", value.getLeastSignificantBits());
    }

    @Nullable
    public UUID getUniqueId(String key) {
        return new UUID(this.func_74763_f(key + "Most"), this.func_74763_f(key + "Least"));
    }

    public boolean hasUniqueId(String key) {
        return this.func_150297_b(key + "Most", ANY_NUMERIC) && this.func_150297_b(key + "Least", ANY_NUMERIC);
    }

    @Nullable
    public NBTBase getTag(String key) {
        return this.tagMap.get(key);
    }

    /** The type id of the tag under the key, 0 when missing. */
    public byte getTagId(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag == null ? 0 : tag.getId();
    }

    /** hasKey */
    public boolean func_74764_b(String key) {
        return this.tagMap.containsKey(key);
    }

    /** hasKey with a type id (99 accepts any numeric tag) */
    public boolean func_150297_b(String key, int type) {
        int id = this.getTagId(key);
        if (id == type) return true;
        return type == ANY_NUMERIC && id >= 1 && id <= 6;
    }

    private NBTPrimitive numeric(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTPrimitive ? (NBTPrimitive) tag : null;
    }

    /** getByte */
    public byte func_74771_c(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0 : tag.getByte();
    }

    public short getShort(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0 : tag.getShort();
    }

    /** getInteger */
    public int func_74762_e(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0 : tag.getInt();
    }

    /** getLong */
    public long func_74763_f(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0L : tag.func_150291_c();
    }

    public float getFloat(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0.0F : tag.getFloat();
    }

    /** getDouble */
    public double func_74769_h(String key) {
        NBTPrimitive tag = this.numeric(key);
        return tag == null ? 0.0D : tag.getDouble();
    }

    /** getString */
    public String func_74779_i(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTTagString ? ((NBTTagString) tag).getString() : "";
    }

    /** getByteArray */
    public byte[] func_74770_j(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTTagByteArray ? ((NBTTagByteArray) tag).getByteArray() : new byte[0];
    }

    public int[] getIntArray(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTTagIntArray ? ((NBTTagIntArray) tag).getIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTTagLongArray ? ((NBTTagLongArray) tag).getLongArray() : new long[0];
    }

    /** getCompoundTag: the stored compound itself (changes go into this compound), or a new empty one */
    public NBTTagCompound func_74775_l(String key) {
        NBTBase tag = this.tagMap.get(key);
        return tag instanceof NBTTagCompound ? (NBTTagCompound) tag : new NBTTagCompound();
    }

    /** getTagList: the stored list when its element type is the given one (or it is empty), else a new empty list */
    public NBTTagList func_150295_c(String key, int type) {
        NBTBase tag = this.tagMap.get(key);
        if (tag instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) tag;
            if (list.hasNoTags() || list.getTagType() == type) return list;
        }
        return new NBTTagList();
    }

    /** getBoolean */
    public boolean func_74767_n(String key) {
        return this.func_74771_c(key) != 0;
    }

    public void removeTag(String key) {
        this.tagMap.remove(key);
    }

    @Override
    public boolean hasNoTags() {
        return this.tagMap.isEmpty();
    }

    @Override
    public NBTTagCompound copy() {
        NBTTagCompound copy = new NBTTagCompound();
        for (Map.Entry<String, NBTBase> entry : this.tagMap.entrySet()) {
            copy.func_74782_a(entry.getKey(), entry.getValue().copy());
        }
        return copy;
    }

    /** Copies every tag of the other compound into this one, merging nested compounds. */
    public void merge(NBTTagCompound other) {
        for (Map.Entry<String, NBTBase> entry : other.tagMap.entrySet()) {
            NBTBase value = entry.getValue();
            NBTBase mine = this.tagMap.get(entry.getKey());
            if (value instanceof NBTTagCompound && mine instanceof NBTTagCompound) {
                ((NBTTagCompound) mine).merge((NBTTagCompound) value);
            } else {
                this.tagMap.put(entry.getKey(), value.copy());
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NBTTagCompound && ((NBTTagCompound) other).tagMap.equals(this.tagMap);
    }

    @Override
    public int hashCode() {
        return this.tagMap.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, NBTBase> entry : this.tagMap.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}
