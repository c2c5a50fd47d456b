// Stand-in for Minecraft 1.12.2's net.minecraft.block.properties.PropertyHelper: the shared name and
// value-class part of the property types.
package net.minecraft.block.properties;

public abstract class PropertyHelper<T extends Comparable<T>> implements IProperty<T> {
    private final Class<T> valueClass;
    private final String name;

    protected PropertyHelper(String name, Class<T> valueClass) {
        this.valueClass = valueClass;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Class<T> getValueClass() {
        return this.valueClass;
    }

    @Override
    public String toString() {
        // Unlike vanilla, whose text also names the value class (clazz=...), this stub prints only
        // the name and allowed values.
        return this.getClass().getSimpleName() + "{name=" + this.name + ", values=" + this.getAllowedValues() + "}";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null || other.getClass() != this.getClass()) return false;
        PropertyHelper<?> p = (PropertyHelper<?>) other;
        return this.valueClass.equals(p.valueClass) && this.name.equals(p.name)
                && this.getAllowedValues().equals(p.getAllowedValues());
    }

    @Override
    public int hashCode() {
        return 31 * this.valueClass.hashCode() + this.name.hashCode();
    }
}
