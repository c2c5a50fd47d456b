// Stand-in for Minecraft 1.12.2's net.minecraft.network.datasync.EntityDataManager: an entity's table of
// data parameters. Keys are created per entity class (ids continue after the superclass's ids);
// values are registered with a default, read, and set (a change marks the entry dirty for syncing).
package net.minecraft.network.datasync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.entity.Entity;

public class EntityDataManager {
    private static final Map<Class<?>, Integer> LAST_ID_BY_CLASS = new HashMap<Class<?>, Integer>();

    private final Entity entity;
    private final Map<Integer, DataEntry<?>> entries = new TreeMap<Integer, DataEntry<?>>();
    private boolean dirty;

    public EntityDataManager(Entity entity) {
        this.entity = entity;
    }

    /** createKey: the next id for this class, after the ids of its nearest registered superclass. */
    public static <T> DataParameter<T> func_187226_a(Class<? extends Entity> clazz, DataSerializer<T> serializer) {
        synchronized (LAST_ID_BY_CLASS) {
            int id;
            if (LAST_ID_BY_CLASS.containsKey(clazz)) {
                id = LAST_ID_BY_CLASS.get(clazz) + 1;
            } else {
                id = 0;
                for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                    if (LAST_ID_BY_CLASS.containsKey(c)) {
                        id = LAST_ID_BY_CLASS.get(c) + 1;
                        break;
                    }
                }
            }
            LAST_ID_BY_CLASS.put(clazz, id);
            return new DataParameter<T>(id, serializer);
        }
    }

    /** register: adds the entry with its default value; an id may be registered once. */
    public <T> void func_187214_a(DataParameter<T> key, T value) {
        int id = key.func_187155_a();
        if (this.entries.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + " in " + this.entity.getClass());
        }
        this.entries.put(id, new DataEntry<T>(key, value));
    }

    /** get */
    public <T> T func_187225_a(DataParameter<T> key) {
        return this.getEntry(key).getValue();
    }

    /** set: stores the value; a different value marks the entry dirty. */
    public <T> void func_187227_b(DataParameter<T> key, T value) {
        DataEntry<T> entry = this.getEntry(key);
        if (value == null ? entry.getValue() != null : !value.equals(entry.getValue())) {
            entry.setValue(value);
            entry.setDirty(true);
            this.dirty = true;
        }
    }

    /** True when an entry changed since the last {@link #getDirty()}. */
    public boolean isDirty() {
        return this.dirty;
    }

    /** The changed entries (copies of key and value), clearing their dirty marks. */
    public List<DataEntry<?>> getDirty() {
        List<DataEntry<?>> changed = new ArrayList<DataEntry<?>>();
        if (this.dirty) {
            for (DataEntry<?> entry : this.entries.values()) {
                if (entry.isDirty()) {
                    entry.setDirty(false);
                    changed.add(entry.copy());
                }
            }
        }
        this.dirty = false;
        return changed;
    }

    /** Every entry (copies), in id order. */
    public List<DataEntry<?>> getAll() {
        List<DataEntry<?>> all = new ArrayList<DataEntry<?>>();
        for (DataEntry<?> entry : this.entries.values()) {
            all.add(entry.copy());
        }
        return Collections.unmodifiableList(all);
    }

    @SuppressWarnings("unchecked")
    private <T> DataEntry<T> getEntry(DataParameter<T> key) {
        DataEntry<T> entry = (DataEntry<T>) this.entries.get(key.func_187155_a());
        if (entry == null) {
            throw new IllegalArgumentException("Unregistered data parameter " + key.func_187155_a()
                    + " in " + this.entity.getClass());
        }
        return entry;
    }

    public static class DataEntry<T> {
        private final DataParameter<T> key;
        private T value;
        private boolean dirty;

        public DataEntry(DataParameter<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public DataParameter<T> getKey() {
            return this.key;
        }

        public T getValue() {
            return this.value;
        }

        public void setValue(T value) {
            this.value = value;
        }

        public boolean isDirty() {
            return this.dirty;
        }

        public void setDirty(boolean dirty) {
            this.dirty = dirty;
        }

        public DataEntry<T> copy() {
            return new DataEntry<T>(this.key, this.key.func_187156_b().func_192717_a(this.value));
        }
    }
}
