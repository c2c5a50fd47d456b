// Stand-in for Minecraft 1.12.2's net.minecraft.client.renderer.vertex.DefaultVertexFormats: the
// shared element definitions and the vertex formats the mod and the renderer stand-in use.
package net.minecraft.client.renderer.vertex;

/**
 * The game's class defines more vertex formats than the five here, such as a position-only format
 * and a particle format; this stub leaves the others out, so code that needs them cannot use this
 * class.
 */
public class DefaultVertexFormats {

    public static final VertexFormatElement field_181713_m = new VertexFormatElement(0,
            VertexFormatElement.EnumType.FLOAT, VertexFormatElement.EnumUsage.POSITION, 3);
    public static final VertexFormatElement field_181714_n = new VertexFormatElement(0,
            VertexFormatElement.EnumType.UBYTE, VertexFormatElement.EnumUsage.COLOR, 4);
    public static final VertexFormatElement field_181715_o = new VertexFormatElement(0,
            VertexFormatElement.EnumType.FLOAT, VertexFormatElement.EnumUsage.UV, 2);
    /** Second UV set: the light map coordinates. */
    public static final VertexFormatElement field_181716_p = new VertexFormatElement(1,
            VertexFormatElement.EnumType.SHORT, VertexFormatElement.EnumUsage.UV, 2);
    public static final VertexFormatElement field_181717_q = new VertexFormatElement(0,
            VertexFormatElement.EnumType.BYTE, VertexFormatElement.EnumUsage.NORMAL, 3);
    public static final VertexFormatElement field_181718_r = new VertexFormatElement(0,
            VertexFormatElement.EnumType.BYTE, VertexFormatElement.EnumUsage.PADDING, 1);

    /** Block quads: position, colour, texture UV, light map UV. */
    public static final VertexFormat field_176600_a = new VertexFormat()
            .func_181721_a(field_181713_m).func_181721_a(field_181714_n)
            .func_181721_a(field_181715_o).func_181721_a(field_181716_p);
    /** Item quads: position, colour, texture UV, normal, padding. */
    public static final VertexFormat field_176599_b = new VertexFormat()
            .func_181721_a(field_181713_m).func_181721_a(field_181714_n)
            .func_181721_a(field_181715_o).func_181721_a(field_181717_q)
            .func_181721_a(field_181718_r);
    public static final VertexFormat field_181706_f = new VertexFormat()
            .func_181721_a(field_181713_m).func_181721_a(field_181714_n);
    public static final VertexFormat field_181707_g = new VertexFormat()
            .func_181721_a(field_181713_m).func_181721_a(field_181715_o);
    public static final VertexFormat field_181709_i = new VertexFormat()
            .func_181721_a(field_181713_m).func_181721_a(field_181715_o)
            .func_181721_a(field_181714_n);
}
