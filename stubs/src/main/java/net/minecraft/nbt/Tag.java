/* Stand-in for Minecraft's Tag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One NBT value. The mod iterates ListTags as {@code for (Tag t : list)} and casts elements to
 * CompoundTag; it passes raw type ids (3 int, 6 double, 8 string, 9 list, 10 compound) to
 * contains/getList, so every tag reports one of the ids below.
 */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    /** Wildcard accepted by CompoundTag.contains(key, type): any numeric tag (ids 1..6). */
    int TAG_ANY_NUMERIC = 99;

    /** Deepest nesting NbtIo will read before giving up on a stream. */
    int MAX_DEPTH = 512;

    /** Type id of this tag (see the TAG_ constants). */
    byte getId();

    /** Writes this tag's payload only (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    /** Independent copy; immutable value tags may return themselves. */
    Tag copy();

    /** Plain text of the value: raw text for strings, SNBT for everything else. */
    default String getAsString() {
        return toString();
    }

    /** True for ids 1..6 (byte, short, int, long, float, double). */
    static boolean isNumericId(int id) {
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    /** Reads the payload of a tag whose type byte has already been read. */
    static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > MAX_DEPTH) throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        switch (id) {
            case TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case TAG_INT: return IntTag.valueOf(in.readInt());
            case TAG_LONG: return LongTag.valueOf(in.readLong());
            case TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case TAG_STRING: return StringTag.valueOf(in.readUTF());
            case TAG_LIST: return ListTag.readPayload(in, depth);
            case TAG_COMPOUND: return CompoundTag.readPayload(in, depth);
            case TAG_INT_ARRAY: return IntArrayTag.readPayload(in);
            default: throw new IOException("Unknown or unsupported NBT tag type id " + id);
        }
    }

    /** Name of a type id, for error messages. */
    static String typeName(int id) {
        switch (id) {
            case TAG_END: return "END";
            case TAG_BYTE: return "BYTE";
            case TAG_SHORT: return "SHORT";
            case TAG_INT: return "INT";
            case TAG_LONG: return "LONG";
            case TAG_FLOAT: return "FLOAT";
            case TAG_DOUBLE: return "DOUBLE";
            case TAG_BYTE_ARRAY: return "BYTE[]";
            case TAG_STRING: return "STRING";
            case TAG_LIST: return "LIST";
            case TAG_COMPOUND: return "COMPOUND";
            case TAG_INT_ARRAY: return "INT[]";
            case TAG_LONG_ARRAY: return "LONG[]";
            default: return "UNKNOWN(" + id + ")";
        }
    }
}
