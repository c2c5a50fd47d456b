// Stand-in for Minecraft 1.12.2's net.minecraft.network.datasync.DataSerializers: the serializers the
// mod's entity data parameters use (int, string, boolean).
package net.minecraft.network.datasync;

public class DataSerializers {
    /** VARINT */
    public static final DataSerializer<Integer> field_187192_b = new Simple<Integer>(Integer.class);
    /** STRING */
    public static final DataSerializer<String> field_187194_d = new Simple<String>(String.class);
    /** BOOLEAN */
    public static final DataSerializer<Boolean> field_187198_h = new Simple<Boolean>(Boolean.class);

    private static final class Simple<T> implements DataSerializer<T> {
        private final Class<T> type;

        Simple(Class<T> type) {
            this.type = type;
        }

        @Override
        public Class<T> valueType() {
            return this.type;
        }

        @Override
        public T func_192717_a(T value) {
            return value;
        }
    }
}
