// Stand-in for Forge 1.12.2's net.minecraftforge.common.property.ExtendedBlockState: a state container
// whose states also carry unlisted properties. The table states hold no unlisted values; setting one
// gives a state outside the table that keeps the table state's listed values.
package net.minecraftforge.common.property;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import net.minecraft.block.Block;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;

public class ExtendedBlockState extends BlockStateContainer {
    private final ImmutableSet<IUnlistedProperty<?>> unlistedProperties;

    public ExtendedBlockState(Block block, IProperty<?>[] properties, IUnlistedProperty<?>[] unlistedProperties) {
        super(block, properties, emptyValues(unlistedProperties));
        this.unlistedProperties = ImmutableSet.copyOf(unlistedProperties);
    }

    private static ImmutableMap<IUnlistedProperty<?>, Optional<?>> emptyValues(IUnlistedProperty<?>[] unlistedProperties) {
        ImmutableMap.Builder<IUnlistedProperty<?>, Optional<?>> builder = ImmutableMap.builder();
        for (IUnlistedProperty<?> property : unlistedProperties) {
            builder.put(property, Optional.empty());
        }
        return builder.build();
    }

    public Collection<IUnlistedProperty<?>> getUnlistedProperties() {
        return unlistedProperties;
    }

    @Override
    protected StateImplementation createState(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties,
                                              @Nullable ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedProperties) {
        return new ExtendedStateImplementation(block, properties, unlistedProperties);
    }

    protected static class ExtendedStateImplementation extends StateImplementation implements IExtendedBlockState {
        private final ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedValues;

        /** A table state (every unlisted value empty). */
        protected ExtendedStateImplementation(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties,
                                              ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedValues) {
            super(block, properties);
            this.unlistedValues = unlistedValues;
        }

        /** A state outside the table: the listed values of cleanState plus the given unlisted values. */
        protected ExtendedStateImplementation(Block block, ImmutableMap<IProperty<?>, Comparable<?>> properties,
                                              ImmutableMap<IUnlistedProperty<?>, Optional<?>> unlistedValues,
                                              StateImplementation cleanState) {
            super(block, properties, cleanState);
            this.unlistedValues = unlistedValues;
        }

        /** A listed value changes: the table state with that value, carrying this state's unlisted values. */
        @Override
        public <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value) {
            IBlockState clean = super.func_177226_a(property, value);
            if (clean == this || !hasUnlistedValues()) {
                return clean;
            }
            return new ExtendedStateImplementation(func_177230_c(), clean.getProperties(), unlistedValues,
                    (StateImplementation) ((StateImplementation) clean).getCleanState());
        }

        @Override
        public Collection<IUnlistedProperty<?>> getUnlistedNames() {
            return unlistedValues.keySet();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <V> V getValue(IUnlistedProperty<V> property) {
            Optional<?> value = unlistedValues.get(property);
            if (value == null) {
                throw new IllegalArgumentException("Cannot get unlisted property " + property.getName()
                        + " as it does not exist in " + func_177230_c().func_176194_O());
            }
            // Unlike Forge, which passes the stored value through the property's type with
            // Class.cast and throws ClassCastException on a mismatch, this stub casts without
            // checking, so a value of the wrong type only fails where the caller uses it.
            return (V) value.orElse(null);
        }

        @Override
        public <V> IExtendedBlockState withProperty(IUnlistedProperty<V> property, V value) {
            Optional<?> current = unlistedValues.get(property);
            if (current == null) {
                throw new IllegalArgumentException("Cannot set unlisted property " + property.getName()
                        + " as it does not exist in " + func_177230_c().func_176194_O());
            }
            if (!property.isValid(value)) {
                throw new IllegalArgumentException("Cannot set unlisted property " + property.getName()
                        + " to " + value + " on block " + func_177230_c().getRegistryName() + ", it is not an allowed value");
            }
            ImmutableMap.Builder<IUnlistedProperty<?>, Optional<?>> builder = ImmutableMap.builder();
            boolean anySet = false;
            for (java.util.Map.Entry<IUnlistedProperty<?>, Optional<?>> entry : unlistedValues.entrySet()) {
                Optional<?> newValue = entry.getKey() == property ? Optional.ofNullable(value) : entry.getValue();
                anySet |= newValue.isPresent();
                builder.put(entry.getKey(), newValue);
            }
            StateImplementation clean = (StateImplementation) getCleanState();
            if (!anySet) {
                return (IExtendedBlockState) clean;
            }
            return new ExtendedStateImplementation(func_177230_c(), getProperties(), builder.build(), clean);
        }

        @Override
        public ImmutableMap<IUnlistedProperty<?>, Optional<?>> getUnlistedProperties() {
            return unlistedValues;
        }

        @Override
        public IBlockState getClean() {
            return getCleanState();
        }

        private boolean hasUnlistedValues() {
            for (Optional<?> value : unlistedValues.values()) {
                if (value.isPresent()) {
                    return true;
                }
            }
            return false;
        }
    }
}
