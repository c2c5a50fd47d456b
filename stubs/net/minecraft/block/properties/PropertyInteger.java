// Stand-in for Minecraft 1.12.2's net.minecraft.block.properties.PropertyInteger: an integer property
// over an inclusive range.
package net.minecraft.block.properties;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

public class PropertyInteger extends PropertyHelper<Integer> {
    /**
     * Vanilla's hashCode also mixes in this set, while this stub's inherited hash covers only the
     * name and value class.
     */
    private final ImmutableSet<Integer> allowedValues;

    protected PropertyInteger(String name, int min, int max) {
        super(name, Integer.class);
        if (min < 0) {
            throw new IllegalArgumentException("property " + name + ": negative minimum " + min);
        }
        if (max <= min) {
            throw new IllegalArgumentException("property " + name + ": maximum " + max + " not above minimum " + min);
        }
        Set<Integer> values = new LinkedHashSet<Integer>();
        for (int i = min; i <= max; i++) {
            values.add(Integer.valueOf(i));
        }
        this.allowedValues = ImmutableSet.copyOf(values);
    }

    /** create */
    public static PropertyInteger func_177719_a(String name, int min, int max) {
        return new PropertyInteger(name, min, max);
    }

    @Override
    public Collection<Integer> getAllowedValues() {
        return this.allowedValues;
    }

    @Override
    public Optional<Integer> parseValue(String value) {
        try {
            Integer parsed = Integer.valueOf(value);
            return this.allowedValues.contains(parsed) ? Optional.of(parsed) : Optional.<Integer>absent();
        } catch (NumberFormatException e) {
            return Optional.absent();
        }
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
