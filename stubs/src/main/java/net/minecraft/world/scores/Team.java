/* Stand-in for Minecraft's Team, written from the mod's calls. */
package net.minecraft.world.scores;

/** A named group of scoreboard entries. */
public abstract class Team {
    // getName
    public abstract String m_5758_();
}
