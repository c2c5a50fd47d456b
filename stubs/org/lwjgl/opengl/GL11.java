// Stand-in for LWJGL 2's org.lwjgl.opengl.GL11: there is no GL context here, so this class only
// holds the constants the mod and the renderer stand-in use and records plain GL state (enabled
// capabilities, depth mask, line width, current colour, matrix stack depth). Every
// capability starts disabled, as in a fresh context. Nothing is drawn.
package org.lwjgl.opengl;

import java.util.HashSet;
import java.util.Set;

public final class GL11 {

    public static final int GL_LINES = 0x0001;
    public static final int GL_QUADS = 0x0007;

    public static final int GL_CULL_FACE = 0x0B44;
    public static final int GL_LIGHTING = 0x0B50;
    public static final int GL_DEPTH_TEST = 0x0B71;
    public static final int GL_BLEND = 0x0BE2;
    public static final int GL_TEXTURE_2D = 0x0DE1;

    public static final int GL_ZERO = 0;
    public static final int GL_ONE = 1;
    public static final int GL_SRC_ALPHA = 0x0302;
    public static final int GL_ONE_MINUS_SRC_ALPHA = 0x0303;

    private static final Set<Integer> ENABLED = new HashSet<Integer>();
    private static boolean depthMask = true;
    private static float lineWidth = 1.0F;
    private static final float[] COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static int matrixDepth;

    private GL11() {
    }

    public static synchronized void glEnable(int cap) {
        ENABLED.add(cap);
    }

    public static synchronized void glDisable(int cap) {
        ENABLED.remove(cap);
    }

    public static synchronized boolean glIsEnabled(int cap) {
        return ENABLED.contains(cap);
    }

    public static synchronized void glDepthMask(boolean flag) {
        depthMask = flag;
    }

    public static synchronized boolean getDepthMask() {
        return depthMask;
    }

    public static synchronized void glLineWidth(float width) {
        lineWidth = width;
    }

    public static synchronized float getLineWidth() {
        return lineWidth;
    }

    public static synchronized void glColor4f(float red, float green, float blue, float alpha) {
        COLOR[0] = red;
        COLOR[1] = green;
        COLOR[2] = blue;
        COLOR[3] = alpha;
    }

    public static synchronized float[] getColor() {
        return COLOR.clone();
    }

    public static synchronized void glPushMatrix() {
        matrixDepth++;
    }

    public static synchronized void glPopMatrix() {
        matrixDepth--;
    }

    /** Pushes minus pops so far; 0 when every push has been matched. */
    public static synchronized int getMatrixDepth() {
        return matrixDepth;
    }
}
