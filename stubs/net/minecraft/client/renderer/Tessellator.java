// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.Tessellator: owns the shared
// BufferBuilder; drawing ends the buffer's draw and records it (draw count, vertex count, mode,
// format, the vertices and the model-view matrix of the last draw) instead of sending it to GL.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.vertex.VertexFormat;

public class Tessellator {

    private static final Tessellator INSTANCE = new Tessellator(2097152);

    private final BufferBuilder buffer;
    private int drawCount;
    private long vertexCount;
    private Draw lastDraw;

    public Tessellator(int bufferSize) {
        this.buffer = new BufferBuilder(bufferSize);
    }

    public static Tessellator func_178181_a() {
        return INSTANCE;
    }

    public BufferBuilder func_178180_c() {
        return this.buffer;
    }

    public void func_78381_a() {
        this.buffer.finishDrawing();
        this.drawCount++;
        this.vertexCount += this.buffer.getVertexCount();
        this.lastDraw = new Draw(this.buffer.getDrawMode(), this.buffer.getVertexFormat(),
                new ArrayList<BufferBuilder.Vertex>(this.buffer.getVertices()),
                GlStateManager.getModelViewMatrix());
    }

    /** Draws since the last reset. */
    public int getDrawCount() {
        return this.drawCount;
    }

    /** Vertices drawn since the last reset. */
    public long getVertexCount() {
        return this.vertexCount;
    }

    /** The last draw, or null when nothing was drawn yet. */
    public Draw getLastDraw() {
        return this.lastDraw;
    }

    /** Sets the draw and vertex counts back to zero (for example at the start of a frame). */
    public void resetCounts() {
        this.drawCount = 0;
        this.vertexCount = 0L;
    }

    /** One finished draw: GL mode, vertex format, vertices and the model-view matrix in force. */
    public static final class Draw {
        public final int mode;
        public final VertexFormat format;
        public final List<BufferBuilder.Vertex> vertices;
        public final double[] modelView;

        Draw(int mode, VertexFormat format, List<BufferBuilder.Vertex> vertices, double[] modelView) {
            this.mode = mode;
            this.format = format;
            this.vertices = Collections.unmodifiableList(vertices);
            this.modelView = modelView;
        }
    }
}
