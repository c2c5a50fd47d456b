// Stand-in for Forge 1.12.2's net.minecraftforge.client.model.pipeline.LightUtil: here only the
// packing of one vertex element's float components into packed int vertex data in a given vertex
// format, and the unpacking back to floats. Colours and normals are stored normalised (a float of
// 1.0 becomes 255 in an unsigned byte, 127 in a signed byte); other integer elements are stored as
// whole numbers; floats are stored as their raw bits. Data is little-endian within each int.
package net.minecraftforge.client.model.pipeline;

import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.renderer.vertex.VertexFormatElement;

public class LightUtil {

    private LightUtil() {
    }

    /** Packs {@code from} into element {@code e} of vertex {@code v} of {@code to}. */
    public static void pack(float[] from, int[] to, VertexFormat formatTo, int v, int e) {
        VertexFormatElement element = formatTo.func_177348_c(e);
        VertexFormatElement.EnumType type = element.func_177367_b();
        int size = type.func_177395_a();
        int start = v * formatTo.func_177338_f() + formatTo.func_181720_d(e);
        boolean normalised = isNormalised(element);
        for (int i = 0; i < element.func_177370_d(); i++) {
            float value = i < from.length ? from[i] : 0.0F;
            int bits;
            switch (type) {
                case FLOAT:
                    bits = Float.floatToRawIntBits(value);
                    break;
                case UBYTE:
                    bits = normalised ? clamp(Math.round(value * 255.0F), 0, 255) : (int) value;
                    break;
                case BYTE:
                    bits = normalised ? clamp(Math.round(value * 127.0F), -128, 127) : (int) value;
                    break;
                case USHORT:
                    bits = normalised ? clamp(Math.round(value * 65535.0F), 0, 65535) : (int) value;
                    break;
                case SHORT:
                    bits = normalised ? clamp(Math.round(value * 32767.0F), -32768, 32767) : (int) value;
                    break;
                default:
                    bits = (int) value;
                    break;
            }
            write(to, start + size * i, size, bits);
        }
    }

    /**
     * Unpacks element {@code e} of vertex {@code v} of {@code from} into {@code to}; components the
     * element does not have are set to 0.
     */
    public static void unpack(int[] from, float[] to, VertexFormat formatFrom, int v, int e) {
        VertexFormatElement element = formatFrom.func_177348_c(e);
        VertexFormatElement.EnumType type = element.func_177367_b();
        int size = type.func_177395_a();
        int start = v * formatFrom.func_177338_f() + formatFrom.func_181720_d(e);
        boolean normalised = isNormalised(element);
        for (int i = 0; i < to.length; i++) {
            if (i >= element.func_177370_d()) {
                to[i] = 0.0F;
                continue;
            }
            int bits = read(from, start + size * i, size);
            switch (type) {
                case FLOAT:
                    to[i] = Float.intBitsToFloat(bits);
                    break;
                case UBYTE:
                    to[i] = normalised ? (bits & 0xFF) / 255.0F : (bits & 0xFF);
                    break;
                case BYTE:
                    to[i] = normalised ? ((byte) bits) / 127.0F : (byte) bits;
                    break;
                case USHORT:
                    to[i] = normalised ? (bits & 0xFFFF) / 65535.0F : (bits & 0xFFFF);
                    break;
                case SHORT:
                    to[i] = normalised ? ((short) bits) / 32767.0F : (short) bits;
                    break;
                case UINT:
                    to[i] = bits & 0xFFFFFFFFL;
                    break;
                default:
                    to[i] = bits;
                    break;
            }
        }
    }

    private static boolean isNormalised(VertexFormatElement element) {
        return element.func_177375_c() == VertexFormatElement.EnumUsage.COLOR
                || element.func_177375_c() == VertexFormatElement.EnumUsage.NORMAL;
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static void write(int[] to, int byteOffset, int size, int bits) {
        for (int b = 0; b < size; b++) {
            int position = byteOffset + b;
            int shift = (position % 4) * 8;
            int index = position / 4;
            to[index] = (to[index] & ~(0xFF << shift)) | (((bits >>> (8 * b)) & 0xFF) << shift);
        }
    }

    private static int read(int[] from, int byteOffset, int size) {
        int bits = 0;
        for (int b = 0; b < size; b++) {
            int position = byteOffset + b;
            int shift = (position % 4) * 8;
            bits |= ((from[position / 4] >>> shift) & 0xFF) << (8 * b);
        }
        return bits;
    }
}
