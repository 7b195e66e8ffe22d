/* Stand-in for Minecraft's LongTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable long value (type id 4). */
public final class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) {
        this.value = value;
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }

    @Override public byte getId() { return 4; }

    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    /** SNBT form, e.g. 5L. */
    @Override
    public String toString() {
        return value + "L";
    }
}
