/* Stand-in for Minecraft's LightLayer, written from the mod's calls. */
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
