/* Stand-in for Minecraft's NumericTag, written from the mod's calls. */
package net.minecraft.nbt;

/**
 * Common base of the six number tags. CompoundTag's numeric getters (getInt, getLong, getFloat,
 * getDouble, getBoolean) accept any of them and convert with plain Java casts.
 */
public abstract class NumericTag implements Tag {
    public abstract long getAsLong();
    public abstract int getAsInt();
    public abstract short getAsShort();
    public abstract byte getAsByte();
    public abstract double getAsDouble();
    public abstract float getAsFloat();
    public abstract Number getAsNumber();

    @Override
    public NumericTag copy() {
        return this; // value tags are immutable
    }
}
