// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.vertex.VertexFormatElement: one
// element of a vertex format (its usage, its index among elements of that usage, its component
// type and its component count), with its size in bytes.
package net.minecraft.client.renderer.vertex;

public class VertexFormatElement {

    private final EnumType type;
    private final EnumUsage usage;
    private final int index;
    private final int elementCount;

    public VertexFormatElement(int indexIn, EnumType typeIn, EnumUsage usageIn, int count) {
        this.index = indexIn;
        this.type = typeIn;
        this.usage = usageIn;
        this.elementCount = count;
    }

    public final EnumType func_177367_b() {
        return this.type;
    }

    public final EnumUsage func_177375_c() {
        return this.usage;
    }

    public final int func_177370_d() {
        return this.elementCount;
    }

    public final int func_177369_e() {
        return this.index;
    }

    /** Size of the element in bytes: component size times component count. */
    public final int func_177368_f() {
        return this.type.func_177395_a() * this.elementCount;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VertexFormatElement)) {
            return false;
        }
        VertexFormatElement element = (VertexFormatElement) other;
        return this.elementCount == element.elementCount && this.index == element.index
                && this.type == element.type && this.usage == element.usage;
    }

    @Override
    public int hashCode() {
        int result = this.type.hashCode();
        result = 31 * result + this.usage.hashCode();
        result = 31 * result + this.index;
        result = 31 * result + this.elementCount;
        return result;
    }

    @Override
    public String toString() {
        return this.elementCount + "," + this.usage + "," + this.type;
    }

    public enum EnumType {
        FLOAT(4),
        UBYTE(1),
        BYTE(1),
        USHORT(2),
        SHORT(2),
        UINT(4),
        INT(4);

        private final int size;

        EnumType(int sizeIn) {
            this.size = sizeIn;
        }

        /** Size of one component in bytes. */
        public int func_177395_a() {
            return this.size;
        }
    }

    public enum EnumUsage {
        POSITION,
        NORMAL,
        COLOR,
        UV,
        PADDING
    }
}
