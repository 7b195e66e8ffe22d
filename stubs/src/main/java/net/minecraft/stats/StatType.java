/* Stand-in for Minecraft's StatType, written from the mod's calls. */
package net.minecraft.stats;

/** A kind of statistic counted per value (e.g. "used" per item). */
public class StatType<T> {
    private final String name;

    public StatType(String name) { this.name = name; }

    // get: the stat for one value
    public Stat<T> m_12902_(T value) { return new Stat<>(this, value); }

    @Override
    public String toString() { return name; }
}
