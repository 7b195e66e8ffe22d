/* Stand-in for Forge's NamedGuiOverlay, written from the mod's calls. */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One part of the HUD, by name. */
public record NamedGuiOverlay(ResourceLocation id) {}
