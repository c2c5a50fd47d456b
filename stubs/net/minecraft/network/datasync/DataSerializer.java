// Stand-in for Minecraft 1.12.2's net.minecraft.network.datasync.DataSerializer: the kind of value a
// data parameter holds. Byte encoding for the wire is left to the networking job; here a serializer
// names its value type and copies values.
package net.minecraft.network.datasync;

public interface DataSerializer<T> {
    /** The Java type of the values this serializer handles. */
    Class<T> valueType();

    /** copyValue: the stand-in's values are immutable, so a copy is the value itself. */
    T func_192717_a(T value);
}
