/* Stand-in for Minecraft's Mth, written from the mod's calls. */
package net.minecraft.util;

/** Small math helpers. */
public class Mth {
    // clamp(double)
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }

    // clamp(float)
    public static float m_14036_(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }

    // clamp(int)
    public static int m_14045_(int v, int lo, int hi) { return v < lo ? lo : Math.min(v, hi); }

    // sin (radians)
    public static float m_14031_(float r) { return (float) Math.sin(r); }

    // cos (radians)
    public static float m_14089_(float r) { return (float) Math.cos(r); }

    // lerp(float): a + delta * (b - a)
    public static float m_14179_(float delta, float a, float b) { return a + delta * (b - a); }

    // lerp(double)
    public static double m_14139_(double delta, double a, double b) { return a + delta * (b - a); }

    // nextInt(random, min, max), both ends included
    public static int m_216271_(RandomSource random, int min, int max) {
        return min >= max ? min : min + random.m_188503_(max - min + 1);
    }
}
