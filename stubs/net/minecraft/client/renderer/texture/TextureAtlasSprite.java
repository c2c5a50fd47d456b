// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named
// rectangle of the texture atlas. It holds its pixel size and place in the atlas and computes its
// U/V bounds and interpolated coordinates (plain math); no image data is loaded.
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureAtlasSprite {

    private final String iconName;
    protected int field_130223_c;
    protected int field_130224_d;
    protected int field_110975_c;
    protected int field_110974_d;
    private float minU;
    private float maxU;
    private float minV;
    private float maxV;

    protected TextureAtlasSprite(String spriteName) {
        this.iconName = spriteName;
    }

    public static TextureAtlasSprite func_176604_a(ResourceLocation spriteResourceLocation) {
        return new TextureAtlasSprite(spriteResourceLocation.toString());
    }

    /**
     * Places the sprite at ({@code originInX}, {@code originInY}) in an atlas of
     * {@code inX} x {@code inY} pixels and computes its U/V bounds from that.
     */
    public void initSprite(int inX, int inY, int originInX, int originInY) {
        this.field_110975_c = originInX;
        this.field_110974_d = originInY;
        this.minU = (float) originInX / (float) inX;
        this.maxU = (float) (originInX + this.field_130223_c) / (float) inX;
        this.minV = (float) originInY / (float) inY;
        this.maxV = (float) (originInY + this.field_130224_d) / (float) inY;
    }

    public int func_94211_a() {
        return this.field_130223_c;
    }

    public int func_94216_b() {
        return this.field_130224_d;
    }

    public void func_110966_b(int newWidth) {
        this.field_130223_c = newWidth;
    }

    public void func_110969_c(int newHeight) {
        this.field_130224_d = newHeight;
    }

    public float func_94209_e() {
        return this.minU;
    }

    public float func_94212_f() {
        return this.maxU;
    }

    /** U at {@code u} sixteenths of the way across the sprite (0 = min U, 16 = max U). */
    public float func_94214_a(double u) {
        float span = this.maxU - this.minU;
        return this.minU + span * (float) u / 16.0F;
    }

    public float func_94206_g() {
        return this.minV;
    }

    public float func_94210_h() {
        return this.maxV;
    }

    /** V at {@code v} sixteenths of the way down the sprite (0 = min V, 16 = max V). */
    public float func_94207_b(double v) {
        float span = this.maxV - this.minV;
        return this.minV + span * ((float) v / 16.0F);
    }

    public String func_94215_i() {
        return this.iconName;
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{name='" + this.iconName + "', x=" + this.field_110975_c + ", y="
                + this.field_110974_d + ", width=" + this.field_130223_c + ", height=" + this.field_130224_d
                + ", u0=" + this.minU + ", u1=" + this.maxU + ", v0=" + this.minV + ", v1=" + this.maxV + "}";
    }
}
