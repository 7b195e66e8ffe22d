/* Stand-in for Minecraft's Abilities, written from the mod's calls. */
package net.minecraft.world.entity.player;

/** What a player may do; the game mode sets these. */
public class Abilities {
    // invulnerable
    public boolean f_35934_;
    public boolean flying;
    public boolean mayfly;
    // instabuild: creative, items are not used up
    public boolean f_35937_;
    public boolean mayBuild = true;
}
