// Stand-in for Forge 1.12.2's net.minecraftforge.common.property.IUnlistedProperty: a block-state value
// that is not part of the state table (filled per position for rendering).
package net.minecraftforge.common.property;

public interface IUnlistedProperty<V> {
    String getName();

    boolean isValid(V value);

    Class<V> getType();

    String valueToString(V value);
}
