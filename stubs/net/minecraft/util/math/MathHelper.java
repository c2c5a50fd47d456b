// Stand-in for Minecraft 1.12.2's net.minecraft.util.math.MathHelper: the small math helpers the mod calls.
package net.minecraft.util.math;

public class MathHelper {
    private MathHelper() {
    }

    /** sin (float) */
    public static float func_76126_a(float value) {
        // Math.sin is exact here, while Minecraft's MathHelper reads sine and cosine from a
        // precomputed table, so its results are slightly coarser.
        return (float) Math.sin(value);
    }

    /** cos (float) */
    public static float func_76134_b(float value) {
        return (float) Math.cos(value);
    }

    /** floor (double to int) */
    public static int func_76128_c(double value) {
        int i = (int) value;
        return value < (double) i ? i - 1 : i;
    }

    /** clamp (int) */
    public static int func_76125_a(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** clamp (float) */
    public static float func_76131_a(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** clamp (double) */
    public static double func_151237_a(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    public static int ceil(double value) {
        int i = (int) value;
        return value > (double) i ? i + 1 : i;
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static double absMax(double a, double b) {
        return Math.max(Math.abs(a), Math.abs(b));
    }
}
