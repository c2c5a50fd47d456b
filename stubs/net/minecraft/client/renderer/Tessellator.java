// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.Tessellator: owns the shared
// BufferBuilder; drawing ends the buffer's draw and records it (draw count, vertex count, mode,
// format, the vertices, the model-view matrix, the bound texture and the GL colour of the last draw,
// and every draw while a recording list is set) instead of sending it to GL.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class Tessellator {

    private static final Tessellator INSTANCE = new Tessellator(2097152);

    private final BufferBuilder buffer;
    private int drawCount;
    private long vertexCount;
    private Draw lastDraw;
    private List<Draw> recording;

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
        Minecraft minecraft = Minecraft.func_71410_x();
        this.lastDraw = new Draw(this.buffer.getDrawMode(), this.buffer.getVertexFormat(),
                new ArrayList<BufferBuilder.Vertex>(this.buffer.getVertices()),
                GlStateManager.getModelViewMatrix(),
                minecraft == null ? null : minecraft.func_110434_K().getBoundTexture(), GL11.getColor());
        if (this.recording != null) {
            this.recording.add(this.lastDraw);
        }
    }

    /** Every later draw is added to the list (none when it is null). */
    public void setRecording(List<Draw> draws) {
        this.recording = draws;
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

    /** One finished draw: GL mode, vertex format, vertices, and the model-view matrix, texture and colour in force. */
    public static final class Draw {
        public final int mode;
        public final VertexFormat format;
        public final List<BufferBuilder.Vertex> vertices;
        public final double[] modelView;
        public final ResourceLocation texture;
        public final float[] color;

        Draw(int mode, VertexFormat format, List<BufferBuilder.Vertex> vertices, double[] modelView,
                ResourceLocation texture, float[] color) {
            this.mode = mode;
            this.format = format;
            this.vertices = Collections.unmodifiableList(vertices);
            this.modelView = modelView;
            this.texture = texture;
            this.color = color;
        }

        /** A vertex put through the model-view matrix. */
        public double[] transformed(BufferBuilder.Vertex vertex) {
            double[] m = this.modelView;
            return new double[] {
                    m[0] * vertex.x + m[4] * vertex.y + m[8] * vertex.z + m[12],
                    m[1] * vertex.x + m[5] * vertex.y + m[9] * vertex.z + m[13],
                    m[2] * vertex.x + m[6] * vertex.y + m[10] * vertex.z + m[14]};
        }
    }
}
