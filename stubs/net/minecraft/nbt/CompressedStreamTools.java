// Stand-in for Minecraft 1.12.2's net.minecraft.nbt.CompressedStreamTools: reads and writes a root
// compound in the binary tag format, plain or gzip-compressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CompressedStreamTools {
    private CompressedStreamTools() {
    }

    public static NBTTagCompound readCompressed(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data);
        }
    }

    public static void writeCompressed(NBTTagCompound compound, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(compound, data);
        }
    }

    /** Writes to a temporary file first and then replaces the target, so a crash leaves the old file. */
    public static void safeWriteCompressed(NBTTagCompound compound, File file) throws IOException {
        File tmp = new File(file.getAbsolutePath() + "_tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            writeCompressed(compound, out);
        }
        if (file.exists() && !file.delete()) throw new IOException("could not replace " + file);
        if (!tmp.renameTo(file)) throw new IOException("could not rename " + tmp + " to " + file);
    }

    public static NBTTagCompound readCompressed(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static NBTTagCompound read(DataInput input) throws IOException {
        byte id = input.readByte();
        if (id != 10) throw new IOException("root tag is not a compound (type " + id + ")");
        input.readUTF();
        NBTTagCompound compound = new NBTTagCompound();
        compound.read(input, 0);
        return compound;
    }

    public static void write(NBTTagCompound compound, DataOutput output) throws IOException {
        output.writeByte(compound.getId());
        output.writeUTF("");
        compound.write(output);
    }
}
