/* Stand-in for Minecraft's WorldBorder, written from the mod's calls. */
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** The square border around (0,0), about 30 million blocks out. */
public class WorldBorder {
    private final double half = 29999984;

    // isWithinBounds
    public boolean m_61937_(BlockPos pos) {
        return pos.m_123341_() >= -half && pos.m_123341_() + 1 <= half && pos.m_123343_() >= -half && pos.m_123343_() + 1 <= half;
    }
}
