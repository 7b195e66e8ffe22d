/* Stand-in for Minecraft's RegistryAccess, written from the mod's calls. */
package net.minecraft.core;

public interface RegistryAccess {
}
