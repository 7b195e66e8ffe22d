/* Stand-in for Minecraft's Component, written from the mod's calls. */
package net.minecraft.network.chat;

import java.util.List;

/** Chat text: printed plain, with translation keys looked up in the loaded lang files. */
public interface Component {
    /** The text of this part alone, without the siblings. */
    String contents();

    // getStyle
    Style m_7383_();

    // getSiblings
    List<Component> m_7360_();

    default Style getStyle() { return m_7383_(); }

    default List<Component> getSiblings() { return m_7360_(); }

    /** The plain text: own contents, then the siblings'. */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    // getString
    default String m_6111_() { return getString(); }

    // copy
    default MutableComponent m_6881_() {
        MutableComponent m = MutableComponent.of(this);
        return m;
    }

    // literal
    static MutableComponent m_237113_(String text) { return new MutableComponent(() -> text == null ? "null" : text); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    // translatable
    static MutableComponent m_237115_(String key) { return m_237110_(key); }

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(() -> Language.format(key, args));
    }

    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    // empty
    static MutableComponent m_237119_() { return m_237113_(""); }

    static MutableComponent empty() { return m_237119_(); }
}
