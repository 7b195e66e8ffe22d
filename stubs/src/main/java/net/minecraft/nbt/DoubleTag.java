/* Stand-in for Minecraft's DoubleTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable double value (type id 6). */
public final class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) {
        this.value = value;
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }

    @Override public byte getId() { return 6; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleTag other && Double.compare(other.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    /** SNBT form, e.g. 1.5d. */
    @Override
    public String toString() {
        return value + "d";
    }
}
