// Stand-in for Minecraft 1.12.2's net.minecraft.block.properties.IProperty: a named block-state
// property with a finite set of allowed values.
package net.minecraft.block.properties;

import java.util.Collection;

import com.google.common.base.Optional;

public interface IProperty<T extends Comparable<T>> {
    String getName();

    Collection<T> getAllowedValues();

    Class<T> getValueClass();

    /** The value whose name is the given text, if any. */
    Optional<T> parseValue(String value);

    /** The text name of a value, as written in a state string such as "level=3". */
    String getName(T value);
}
