/* Stand-in for Minecraft's ByteTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable byte value (type id 1). */
public final class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }

    /** Booleans are stored as a byte: 1 for true, 0 for false. */
    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override public byte getId() { return 1; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(value);
    }

    /** SNBT form, e.g. 5b. */
    @Override
    public String toString() {
        return value + "b";
    }
}
