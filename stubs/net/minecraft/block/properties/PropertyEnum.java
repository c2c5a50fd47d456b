// Stand-in for Minecraft 1.12.2's net.minecraft.block.properties.PropertyEnum: a property over the
// constants of an enum whose constants name themselves (IStringSerializable).
package net.minecraft.block.properties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import net.minecraft.util.IStringSerializable;

public class PropertyEnum<T extends Enum<T> & IStringSerializable> extends PropertyHelper<T> {
    /**
     * Vanilla also hashes this set and the name map, while this stub has no hashCode of its own.
     * The inherited hash covers only the name and value class.
     */
    private final ImmutableSet<T> allowedValues;
    private final Map<String, T> nameToValue = new HashMap<String, T>();

    protected PropertyEnum(String name, Class<T> valueClass, Collection<T> allowedValues) {
        super(name, valueClass);
        this.allowedValues = ImmutableSet.copyOf(allowedValues);
        for (T value : allowedValues) {
            String valueName = value.func_176610_l();
            if (this.nameToValue.containsKey(valueName)) {
                throw new IllegalArgumentException("property " + name + ": two values named " + valueName);
            }
            this.nameToValue.put(valueName, value);
        }
    }

    /** create, with every constant of the enum */
    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> func_177709_a(String name, Class<T> clazz) {
        return create(name, clazz, Predicates.<T>alwaysTrue());
    }

    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> create(String name, Class<T> clazz, Predicate<T> filter) {
        return create(name, clazz, Collections2.filter(Lists.newArrayList(clazz.getEnumConstants()), filter));
    }

    public static <T extends Enum<T> & IStringSerializable> PropertyEnum<T> create(String name, Class<T> clazz, Collection<T> values) {
        return new PropertyEnum<T>(name, clazz, values);
    }

    @Override
    public Collection<T> getAllowedValues() {
        return this.allowedValues;
    }

    @Override
    public Optional<T> parseValue(String value) {
        return Optional.fromNullable(this.nameToValue.get(value));
    }

    @Override
    public String getName(T value) {
        return value.func_176610_l();
    }
}
