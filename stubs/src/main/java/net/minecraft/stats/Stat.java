/* Stand-in for Minecraft's Stat, written from the mod's calls. */
package net.minecraft.stats;

/** One statistic: a type and a value; equal stats count together. */
public record Stat<T>(StatType<T> type, T value) {
    @Override
    public String toString() { return type + ":" + value; }
}
