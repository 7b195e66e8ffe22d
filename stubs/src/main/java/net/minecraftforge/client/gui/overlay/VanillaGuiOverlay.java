/* Stand-in for Forge's VanillaGuiOverlay, written from the mod's calls. */
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD parts that the host draws, in drawing order. */
public enum VanillaGuiOverlay {
    HOTBAR, PLAYER_HEALTH, FOOD_LEVEL, CHAT_PANEL;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public NamedGuiOverlay type() { return type; }
}
