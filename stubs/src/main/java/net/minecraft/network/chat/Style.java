/* Stand-in for Minecraft's Style, written from the mod's calls. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An immutable text style: colour plus bold and italic. */
public final class Style {
    // EMPTY
    public static final Style f_131099_ = new Style(null, null, null);
    public static final Style EMPTY = f_131099_;

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean italic;

    private Style(ChatFormatting color, Boolean bold, Boolean italic) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
    }

    public ChatFormatting getColor() { return color; }

    public boolean isEmpty() { return color == null && bold == null && italic == null; }

    // withBold
    public Style m_131136_(Boolean b) { return new Style(color, b, italic); }

    // withItalic
    public Style m_131155_(Boolean i) { return new Style(color, bold, i); }

    // applyFormat: a colour replaces the colour, a format sets its flag
    public Style m_131140_(ChatFormatting f) {
        if (f == ChatFormatting.BOLD) return m_131136_(true);
        if (f == ChatFormatting.ITALIC) return m_131155_(true);
        if (f == ChatFormatting.RESET) return EMPTY;
        return f.m_126664_() ? new Style(f, bold, italic) : this;
    }

    public Style applyFormat(ChatFormatting f) { return m_131140_(f); }
}
