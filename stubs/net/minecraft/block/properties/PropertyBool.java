// Stand-in for Minecraft 1.12.2's net.minecraft.block.properties.PropertyBool: a true/false property.
package net.minecraft.block.properties;

import java.util.Collection;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;

public class PropertyBool extends PropertyHelper<Boolean> {
    /**
     * Vanilla mixes these two values into hashCode, while this stub inherits a hash of only the
     * name and value class.
     */
    private final ImmutableSet<Boolean> allowedValues = ImmutableSet.of(Boolean.TRUE, Boolean.FALSE);

    protected PropertyBool(String name) {
        super(name, Boolean.class);
    }

    /** create */
    public static PropertyBool func_177716_a(String name) {
        return new PropertyBool(name);
    }

    @Override
    public Collection<Boolean> getAllowedValues() {
        return this.allowedValues;
    }

    @Override
    public Optional<Boolean> parseValue(String value) {
        return "true".equals(value) || "false".equals(value) ? Optional.of(Boolean.valueOf(value)) : Optional.<Boolean>absent();
    }

    @Override
    public String getName(Boolean value) {
        return value.toString();
    }
}
