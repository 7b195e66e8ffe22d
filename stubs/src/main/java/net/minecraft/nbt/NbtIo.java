/* Stand-in for Minecraft's NbtIo, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Binary save/load of a root CompoundTag, so the host can keep SavedData and player data on
 * disk. Layout of a root: type byte 10, name (writeUTF, always ""), compound payload. The plain
 * forms use a bare Data stream; the "Compressed" forms wrap it in gzip. File writes go to a
 * temporary sibling first and are then moved over the target, so a crash mid-write leaves the
 * old file intact. File reads return null when the file does not exist.
 */
public final class NbtIo {
    private NbtIo() {
    }

    // ------------------------------------------------------------- streams

    /** Writes tag as a named root (empty name). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads a root written by {@link #write(CompoundTag, DataOutput)}. */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound, found " + Tag.typeName(type));
        }
        in.readUTF(); // root name, unused
        return CompoundTag.readPayload(in, 0);
    }

    /** Gzip-compressed root to a stream (the stream is finished, not closed). */
    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        GZIPOutputStream gz = new GZIPOutputStream(out);
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(gz));
        write(tag, data);
        data.flush();
        gz.finish();
    }

    /** Reads a gzip-compressed root from a stream. */
    public static CompoundTag readCompressed(InputStream in) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    // ------------------------------------------------------------- paths

    public static void write(CompoundTag tag, Path path) throws IOException {
        writeFile(tag, path, false);
    }

    public static CompoundTag read(Path path) throws IOException {
        return readFile(path, false);
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        writeFile(tag, path, true);
    }

    public static CompoundTag readCompressed(Path path) throws IOException {
        return readFile(path, true);
    }

    // ------------------------------------------------------------- files

    public static void write(CompoundTag tag, File file) throws IOException {
        write(tag, file.toPath());
    }

    public static CompoundTag read(File file) throws IOException {
        return read(file.toPath());
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        writeCompressed(tag, file.toPath());
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        return readCompressed(file.toPath());
    }

    // ------------------------------------------------------------- helpers

    private static void writeFile(CompoundTag tag, Path path, boolean gzip) throws IOException {
        Path abs = path.toAbsolutePath();
        Path dir = abs.getParent();
        if (dir != null) Files.createDirectories(dir);
        Path tmp = Files.createTempFile(dir, abs.getFileName().toString(), ".tmp");
        try {
            try (OutputStream raw = Files.newOutputStream(tmp)) {
                if (gzip) {
                    writeCompressed(tag, raw);
                } else {
                    DataOutputStream data = new DataOutputStream(new BufferedOutputStream(raw));
                    write(tag, data);
                    data.flush();
                }
            }
            try {
                Files.move(tmp, abs, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, abs, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    private static CompoundTag readFile(Path path, boolean gzip) throws IOException {
        if (!Files.exists(path)) return null;
        try (InputStream raw = Files.newInputStream(path)) {
            if (gzip) return readCompressed(raw);
            return read(new DataInputStream(new BufferedInputStream(raw)));
        }
    }
}
