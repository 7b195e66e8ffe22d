/* Stand-in for Minecraft's Font, written from the mod's calls. */
package net.minecraft.client.gui;

/** The game font: 9 pixels a line, 6 pixels a character here. */
public class Font {
    // lineHeight
    public final int f_92710_ = 9;

    public int width(String text) { return text.length() * 6; }
}
