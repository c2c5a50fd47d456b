// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.vertex.VertexFormat: an ordered
// list of vertex elements with their byte offsets, so packed vertex data can be laid out and read.
package net.minecraft.client.renderer.vertex;

import java.util.ArrayList;
import java.util.List;

public class VertexFormat {

    private final List<VertexFormatElement> elements = new ArrayList<VertexFormatElement>();
    private final List<Integer> offsets = new ArrayList<Integer>();
    private int nextOffset;

    public VertexFormat() {
    }

    public VertexFormat func_181721_a(VertexFormatElement element) {
        this.elements.add(element);
        this.offsets.add(this.nextOffset);
        this.nextOffset += element.func_177368_f();
        return this;
    }

    /** Bytes per vertex. */
    public int func_177338_f() {
        return this.nextOffset;
    }

    /** Ints per vertex. */
    public int func_181719_f() {
        return this.nextOffset / 4;
    }

    public List<VertexFormatElement> func_177343_g() {
        return this.elements;
    }

    public int func_177345_h() {
        return this.elements.size();
    }

    public VertexFormatElement func_177348_c(int index) {
        return this.elements.get(index);
    }

    /** Byte offset of the element at {@code index} inside one vertex. */
    public int func_181720_d(int index) {
        return this.offsets.get(index);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VertexFormat)) {
            return false;
        }
        VertexFormat format = (VertexFormat) other;
        return this.nextOffset == format.nextOffset && this.elements.equals(format.elements);
    }

    @Override
    public int hashCode() {
        return 31 * this.elements.hashCode() + this.nextOffset;
    }

    @Override
    public String toString() {
        return "format: " + this.elements.size() + " elements: " + this.elements;
    }
}
