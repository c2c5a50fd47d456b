// Stand-in for Minecraft 1.12.2's net.minecraft.world.chunk.NibbleArray: 4096 four-bit values packed two
// per byte (even index in the low half), indexed y, z, x (index = y << 8 | z << 4 | x) as in saved
// chunk sections.
package net.minecraft.world.chunk;

public class NibbleArray {
    private final byte[] data;

    public NibbleArray() {
        this.data = new byte[2048];
    }

    public NibbleArray(byte[] data) {
        if (data.length != 2048) {
            throw new IllegalArgumentException("A nibble array holds 2048 bytes, not " + data.length);
        }
        this.data = data;
    }

    /** get(x, y, z) */
    public int func_76582_a(int x, int y, int z) {
        return this.func_177480_a(index(x, y, z));
    }

    /** set(x, y, z, value) */
    public void func_76581_a(int x, int y, int z, int value) {
        this.set(index(x, y, z), value);
    }

    /** getFromIndex */
    public int func_177480_a(int index) {
        int b = this.data[index >> 1];
        return (index & 1) == 0 ? b & 15 : b >> 4 & 15;
    }

    public void set(int index, int value) {
        int i = index >> 1;
        if ((index & 1) == 0) {
            this.data[i] = (byte) (this.data[i] & 0xF0 | value & 15);
        } else {
            this.data[i] = (byte) (this.data[i] & 0x0F | (value & 15) << 4);
        }
    }

    /** getData: the packed bytes (the array itself). */
    public byte[] func_177481_a() {
        return this.data;
    }

    private static int index(int x, int y, int z) {
        return y << 8 | z << 4 | x;
    }
}
