/* Stand-in for Minecraft's RandomSource, written from the mod's calls. */
package net.minecraft.util;

import java.util.Random;

/** A level's random numbers. */
public class RandomSource {
    private final Random random = new Random();

    // create
    public static RandomSource m_216327_() { return new RandomSource(); }

    // nextBoolean
    public boolean m_188499_() { return random.nextBoolean(); }

    // nextDouble in [0, 1)
    public double m_188500_() { return random.nextDouble(); }

    // nextInt(bound) in [0, bound)
    public int m_188503_(int bound) { return random.nextInt(bound); }
}
