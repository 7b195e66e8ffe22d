/* Stand-in for Minecraft's MutableComponent, written from the mod's calls. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Equality here is object identity; Minecraft's MutableComponent overrides equals to compare
 * contents, style and siblings.
 */
public class MutableComponent implements Component {
    private final Supplier<String> contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Supplier<String> contents) { this.contents = contents; }

    static MutableComponent of(Component c) {
        MutableComponent m = new MutableComponent(c::contents);
        m.style = c.m_7383_();
        m.siblings.addAll(c.m_7360_());
        return m;
    }

    @Override
    public String contents() { return contents.get(); }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    // append
    public MutableComponent m_7220_(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(Component c) { return m_7220_(c); }

    // append (text)
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent append(String text) { return m_130946_(text); }

    // setStyle
    public MutableComponent m_6270_(Style s) {
        style = s;
        return this;
    }

    // withStyle (one format)
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.m_131140_(f)); }

    // withStyle (several formats)
    public MutableComponent m_130944_(ChatFormatting... fs) {
        for (ChatFormatting f : fs) m_130940_(f);
        return this;
    }

    // withStyle (a style change)
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    // withStyle (a whole style)
    public MutableComponent m_130948_(Style s) { return m_6270_(s); }

    public MutableComponent withStyle(ChatFormatting f) { return m_130940_(f); }

    public MutableComponent withStyle(ChatFormatting... fs) { return m_130944_(fs); }

    public MutableComponent withStyle(Style s) { return m_130948_(s); }

    /**
     * Prints the plain text; Minecraft's MutableComponent prints a debug form with its contents,
     * style and siblings.
     */
    @Override
    public String toString() { return getString(); }
}
