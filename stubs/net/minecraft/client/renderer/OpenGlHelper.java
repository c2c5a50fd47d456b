// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.OpenGlHelper: the light map
// texture unit and the last light map coordinates set on it (Forge's lastBrightnessX/Y), kept as
// plain state.
package net.minecraft.client.renderer;

public class OpenGlHelper {

    /** GL_TEXTURE1, the unit of the light map. */
    public static int field_77476_b = 0x84C1;

    public static float lastBrightnessX = 0.0F;
    public static float lastBrightnessY = 0.0F;

    public static void func_77475_a(int target, float x, float y) {
        if (target == field_77476_b) {
            lastBrightnessX = x;
            lastBrightnessY = y;
        }
    }
}
