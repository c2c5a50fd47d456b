// Stand-in for Forge 1.12.2's net.minecraftforge.common.property.IExtendedBlockState: a block state that
// also carries values of unlisted properties.
package net.minecraftforge.common.property;

import java.util.Collection;
import java.util.Optional;

import com.google.common.collect.ImmutableMap;

import net.minecraft.block.state.IBlockState;

public interface IExtendedBlockState extends IBlockState {
    Collection<IUnlistedProperty<?>> getUnlistedNames();

    /** The value set for the property, or null when none is set. */
    <V> V getValue(IUnlistedProperty<V> property);

    <V> IExtendedBlockState withProperty(IUnlistedProperty<V> property, V value);

    ImmutableMap<IUnlistedProperty<?>, Optional<?>> getUnlistedProperties();

    /** The table state with the same listed values and no unlisted values. */
    IBlockState getClean();
}
