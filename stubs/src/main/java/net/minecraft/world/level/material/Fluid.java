/* Stand-in for Minecraft's Fluid, written from the mod's calls. */
package net.minecraft.world.level.material;

/** A fluid type; only its tags (in FluidState) are modelled. */
public abstract class Fluid {
}
