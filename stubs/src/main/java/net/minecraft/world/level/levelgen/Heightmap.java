/* Stand-in for Minecraft's Heightmap, written from the mod's calls. */
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /** WORLD_SURFACE* count any non-air block; MOTION_BLOCKING* count colliding blocks and fluids. */
    public enum Types { WORLD_SURFACE_WG, WORLD_SURFACE, OCEAN_FLOOR_WG, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }
}
