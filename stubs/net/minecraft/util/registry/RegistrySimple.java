// Stand-in for Minecraft 1.12.2's net.minecraft.util.registry.RegistrySimple: an IRegistry kept in a
// hash map (keys listed in insertion order).
package net.minecraft.util.registry;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class RegistrySimple<K, V> implements IRegistry<K, V> {
    /**
     * Keys keep insertion order here, while Minecraft's RegistrySimple holds a HashMap, so its key
     * and value order is unspecified.
     */
    protected final Map<K, V> registryObjects = new LinkedHashMap<K, V>();

    @Nullable
    @Override
    public V func_82594_a(K key) {
        return this.registryObjects.get(key);
    }

    @Override
    public void func_82595_a(K key, V value) {
        if (key == null || value == null) throw new NullPointerException("registry key and value must not be null");
        this.registryObjects.put(key, value);
    }

    @Override
    public Set<K> func_148742_b() {
        return Collections.unmodifiableSet(this.registryObjects.keySet());
    }

    public boolean containsKey(K key) {
        return this.registryObjects.containsKey(key);
    }

    @Override
    public Iterator<V> iterator() {
        return this.registryObjects.values().iterator();
    }
}
