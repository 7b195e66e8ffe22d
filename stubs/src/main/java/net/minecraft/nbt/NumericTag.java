/* Stand-in for Minecraft's NumericTag, written from the mod's calls. */
package net.minecraft.nbt;

/**
 * Common base of the six number tags. CompoundTag's numeric getters (getInt, getLong, getFloat,
 * getDouble, getBoolean) accept any of them and convert with plain Java casts.
 */
public abstract class NumericTag implements Tag {
    private final Number number;
    private final String suffix;

    protected NumericTag(Number number, String suffix) {
        this.number = number;
        this.suffix = suffix;
    }

    public long getAsLong() { return number.longValue(); }
    public int getAsInt() { return number.intValue(); }
    public short getAsShort() { return number.shortValue(); }
    public byte getAsByte() { return number.byteValue(); }
    public double getAsDouble() { return number.doubleValue(); }
    public float getAsFloat() { return number.floatValue(); }

    @Override
    public NumericTag copy() {
        return this; // value tags are immutable
    }

    @Override
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).number.equals(number); }

    @Override
    public int hashCode() { return number.hashCode(); }

    /** SNBT form, e.g. 5, 1b, 2.5f. */
    @Override
    public String toString() { return number + suffix; }
}
