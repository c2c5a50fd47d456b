// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.BufferBuilder: collects the
// vertices of one draw (position, texture UV, colour) between begin and the Tessellator's draw, in
// plain objects instead of a native byte buffer, so what was drawn can be read back; the block
// renderers put whole quads into it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class BufferBuilder {

    private final List<Vertex> vertices = new ArrayList<Vertex>();
    private final List<RenderGlobal.DrawnQuad> quads = new ArrayList<RenderGlobal.DrawnQuad>();
    private Vertex current = new Vertex();
    private boolean isDrawing;
    private int drawMode;
    private VertexFormat vertexFormat;

    public BufferBuilder(int bufferSizeIn) {
        // The size of the native buffer does not matter here: vertices are kept in a list.
    }

    public void func_181668_a(int glMode, VertexFormat format) {
        if (this.isDrawing) {
            throw new IllegalStateException("Already building!");
        }
        this.isDrawing = true;
        this.drawMode = glMode;
        this.vertexFormat = format;
        this.vertices.clear();
        this.current = new Vertex();
    }

    public BufferBuilder func_181662_b(double x, double y, double z) {
        this.current.x = x;
        this.current.y = y;
        this.current.z = z;
        return this;
    }

    public BufferBuilder func_187315_a(double u, double v) {
        this.current.u = u;
        this.current.v = v;
        this.current.hasTexture = true;
        return this;
    }

    public BufferBuilder func_181666_a(float red, float green, float blue, float alpha) {
        this.current.red = red;
        this.current.green = green;
        this.current.blue = blue;
        this.current.alpha = alpha;
        this.current.hasColor = true;
        return this;
    }

    public void func_181675_d() {
        this.vertices.add(this.current);
        this.current = new Vertex();
    }

    /** A whole quad put by a block renderer (kept as it is, with its layer and tint colour). */
    void addQuad(RenderGlobal.DrawnQuad quad) {
        this.quads.add(quad);
    }

    List<RenderGlobal.DrawnQuad> getQuads() {
        return this.quads;
    }

    /** Ends the current draw; the vertices stay readable until the next begin. */
    public void finishDrawing() {
        if (!this.isDrawing) {
            throw new IllegalStateException("Not building!");
        }
        this.isDrawing = false;
    }

    public boolean isDrawing() {
        return this.isDrawing;
    }

    public int getDrawMode() {
        return this.drawMode;
    }

    public VertexFormat getVertexFormat() {
        return this.vertexFormat;
    }

    public int getVertexCount() {
        return this.vertices.size();
    }

    public List<Vertex> getVertices() {
        return Collections.unmodifiableList(this.vertices);
    }

    /** One vertex as it was put into the buffer. */
    public static final class Vertex {
        public double x;
        public double y;
        public double z;
        public double u;
        public double v;
        public boolean hasTexture;
        public float red = 1.0F;
        public float green = 1.0F;
        public float blue = 1.0F;
        public float alpha = 1.0F;
        public boolean hasColor;

        @Override
        public String toString() {
            StringBuilder text = new StringBuilder();
            text.append('(').append(this.x).append(", ").append(this.y).append(", ").append(this.z).append(')');
            if (this.hasTexture) {
                text.append(" uv(").append(this.u).append(", ").append(this.v).append(')');
            }
            if (this.hasColor) {
                text.append(" rgba(").append(this.red).append(", ").append(this.green).append(", ")
                        .append(this.blue).append(", ").append(this.alpha).append(')');
            }
            return text.toString();
        }
    }
}
