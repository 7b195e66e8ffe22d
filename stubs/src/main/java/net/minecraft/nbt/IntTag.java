/* Stand-in for Minecraft's IntTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable int value (type id 3). */
public final class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) {
        this.value = value;
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    @Override public byte getId() { return 3; }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntTag other && other.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    /** SNBT form, e.g. 5. */
    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
