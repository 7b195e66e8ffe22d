/* Stand-in for Minecraft's TagKey, written from the mod's calls. */
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** A named tag of T. */
public record TagKey<T>(ResourceLocation location) {
}
