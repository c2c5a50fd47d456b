// Stand-in for Forge 1.12.2's net.minecraftforge.registries.ForgeRegistry: entries of one type kept in
// registration order under their registry names; a name can be registered once.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.util.ResourceLocation;

/**
 * Entries sit in one insertion-ordered map keyed by registry name, each access guarded by this
 * registry's own lock.
 */
public class ForgeRegistry<V extends IForgeRegistryEntry<V>> implements IForgeRegistry<V> {
    private final Class<V> superType;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<ResourceLocation, V>();

    public ForgeRegistry(Class<V> superType) {
        this.superType = superType;
    }

    @Override
    public Class<V> getRegistrySuperType() {
        return superType;
    }

    @Override
    public synchronized void register(V value) {
        ResourceLocation key = value.getRegistryName();
        if (key == null) {
            throw new IllegalArgumentException("Can't register " + value + " without a registry name");
        }
        V existing = entries.get(key);
        if (existing != null && existing != value) {
            throw new IllegalArgumentException("The name " + key + " is already registered to " + existing);
        }
        entries.put(key, value);
    }

    @Override
    @SafeVarargs
    public final void registerAll(V... values) {
        for (V value : values) {
            register(value);
        }
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Nullable
    @Override
    public synchronized V getValue(ResourceLocation key) {
        // An unknown name gives null here, unlike Forge, which returns the registry's default
        // value when it has one.
        return entries.get(key);
    }

    @Override
    public synchronized List<V> getValues() {
        return new ArrayList<V>(entries.values());
    }
}
