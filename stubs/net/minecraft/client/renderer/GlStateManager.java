// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.GlStateManager: the render-state
// front end. It passes capabilities, depth mask, line width and colour on to the GL11 stand-in and
// keeps the model-view matrix stack itself (real 4x4 translate/rotate/scale math), so what was
// set up can be read back. Nothing is drawn.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.Deque;

import org.lwjgl.opengl.GL11;

public class GlStateManager {

    private static final Deque<double[]> MATRIX_STACK = new ArrayDeque<double[]>();
    private static double[] modelView = identity();

    private static int blendSrcRgb = GL11.GL_ONE;
    private static int blendDstRgb = GL11.GL_ZERO;
    private static int blendSrcAlpha = GL11.GL_ONE;
    private static int blendDstAlpha = GL11.GL_ZERO;

    // ---- matrix stack ----

    public static synchronized void func_179094_E() {
        MATRIX_STACK.push(modelView.clone());
        GL11.glPushMatrix();
    }

    public static synchronized void func_179121_F() {
        if (!MATRIX_STACK.isEmpty()) {
            modelView = MATRIX_STACK.pop();
        }
        GL11.glPopMatrix();
    }

    public static synchronized void func_179137_b(double x, double y, double z) {
        double[] t = identity();
        t[12] = x;
        t[13] = y;
        t[14] = z;
        modelView = multiply(modelView, t);
    }

    public static synchronized void func_179114_b(float angle, float x, float y, float z) {
        double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
        if (length == 0.0D) {
            return;
        }
        double ax = x / length;
        double ay = y / length;
        double az = z / length;
        double radians = Math.toRadians(angle);
        double c = Math.cos(radians);
        double s = Math.sin(radians);
        double k = 1.0D - c;
        // Column-major rotation about the unit axis (ax, ay, az).
        double[] r = identity();
        r[0] = ax * ax * k + c;
        r[1] = ay * ax * k + az * s;
        r[2] = ax * az * k - ay * s;
        r[4] = ax * ay * k - az * s;
        r[5] = ay * ay * k + c;
        r[6] = ay * az * k + ax * s;
        r[8] = ax * az * k + ay * s;
        r[9] = ay * az * k - ax * s;
        r[10] = az * az * k + c;
        modelView = multiply(modelView, r);
    }

    public static synchronized void func_179152_a(float x, float y, float z) {
        double[] s = identity();
        s[0] = x;
        s[5] = y;
        s[10] = z;
        modelView = multiply(modelView, s);
    }

    /** The current model-view matrix, column-major, as a copy. */
    public static synchronized double[] getModelViewMatrix() {
        return modelView.clone();
    }

    /** Applies the current model-view matrix to a point. */
    public static synchronized double[] transform(double x, double y, double z) {
        double[] m = modelView;
        return new double[] {
                m[0] * x + m[4] * y + m[8] * z + m[12],
                m[1] * x + m[5] * y + m[9] * z + m[13],
                m[2] * x + m[6] * y + m[10] * z + m[14]};
    }

    // ---- capabilities ----

    public static void func_179140_f() {
        GL11.glDisable(GL11.GL_LIGHTING);
    }

    public static void func_179145_e() {
        GL11.glEnable(GL11.GL_LIGHTING);
    }

    public static void func_179097_i() {
        GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179126_j() {
        GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void func_179090_x() {
        GL11.glDisable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179098_w() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    public static void func_179129_p() {
        GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void func_179089_o() {
        GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void func_179147_l() {
        GL11.glEnable(GL11.GL_BLEND);
    }

    public static void func_179084_k() {
        GL11.glDisable(GL11.GL_BLEND);
    }

    // ---- other state ----

    public static synchronized void func_187428_a(SourceFactor srcFactor, DestFactor dstFactor,
            SourceFactor srcFactorAlpha, DestFactor dstFactorAlpha) {
        blendSrcRgb = srcFactor.factor;
        blendDstRgb = dstFactor.factor;
        blendSrcAlpha = srcFactorAlpha.factor;
        blendDstAlpha = dstFactorAlpha.factor;
    }

    /** The separate blend factors last set: source RGB, destination RGB, source alpha, destination alpha. */
    public static synchronized int[] getBlendFactors() {
        return new int[] {blendSrcRgb, blendDstRgb, blendSrcAlpha, blendDstAlpha};
    }

    public static void func_179132_a(boolean flagIn) {
        GL11.glDepthMask(flagIn);
    }

    public static void func_187441_d(float width) {
        GL11.glLineWidth(width);
    }

    public static void func_179131_c(float colorRed, float colorGreen, float colorBlue, float colorAlpha) {
        GL11.glColor4f(colorRed, colorGreen, colorBlue, colorAlpha);
    }

    // ---- helpers ----

    private static double[] identity() {
        double[] m = new double[16];
        m[0] = 1.0D;
        m[5] = 1.0D;
        m[10] = 1.0D;
        m[15] = 1.0D;
        return m;
    }

    /** a * b, both column-major. */
    private static double[] multiply(double[] a, double[] b) {
        double[] out = new double[16];
        for (int column = 0; column < 4; column++) {
            for (int row = 0; row < 4; row++) {
                double sum = 0.0D;
                for (int k = 0; k < 4; k++) {
                    sum += a[k * 4 + row] * b[column * 4 + k];
                }
                out[column * 4 + row] = sum;
            }
        }
        return out;
    }

    public enum SourceFactor {
        ONE(GL11.GL_ONE),
        SRC_ALPHA(GL11.GL_SRC_ALPHA);

        public final int factor;

        SourceFactor(int factorIn) {
            this.factor = factorIn;
        }
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA),
        ZERO(GL11.GL_ZERO);

        public final int factor;

        DestFactor(int factorIn) {
            this.factor = factorIn;
        }
    }
}
