/* Stand-in for Minecraft's FloatTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable float value (type id 5). */
public final class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) {
        this.value = value;
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override public byte getId() { return 5; }

    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }

    @Override public long getAsLong() { return (long) value; }
    @Override public int getAsInt() { return (int) value; }
    @Override public short getAsShort() { return (short) value; }
    @Override public byte getAsByte() { return (byte) value; }
    @Override public double getAsDouble() { return (double) value; }
    @Override public float getAsFloat() { return (float) value; }
    @Override public Number getAsNumber() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof FloatTag other && Float.compare(other.value, value) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(value);
    }

    /** SNBT form, e.g. 1.5f. */
    @Override
    public String toString() {
        return value + "f";
    }
}
