/* Stand-in for Minecraft's ShortTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable short value (type id 2). */
public final class ShortTag extends NumericTag {
    private final short value;

    public ShortTag(short value) {
        this.value = value;
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }

    @Override public byte getId() { return 2; }

    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Short.hashCode(value);
    }

    /** SNBT form, e.g. 5s. */
    @Override
    public String toString() {
        return value + "s";
    }
}
