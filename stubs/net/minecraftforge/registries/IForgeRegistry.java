// Stand-in for Forge 1.12.2's net.minecraftforge.registries.IForgeRegistry: a table of entries of one
// type, keyed by registry name.
package net.minecraftforge.registries;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V extends IForgeRegistryEntry<V>> {
    Class<V> getRegistrySuperType();

    void register(V value);

    void registerAll(V... values);

    boolean containsKey(ResourceLocation key);

    @Nullable
    V getValue(ResourceLocation key);

    List<V> getValues();
}
