/* Stand-in for Brigadier's Suggestion, written from the mod's calls. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

/** One completion: the text that would replace the given range of the input. */
public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }
    public Message getTooltip() { return tooltip; }

    /** The input with this suggestion's range replaced by its text. */
    public String apply(String input) {
        int end = Math.min(range.getEnd(), input.length());
        return input.substring(0, Math.min(range.getStart(), input.length())) + text + input.substring(end);
    }

    @Override
    public int compareTo(Suggestion o) {
        int c = text.compareToIgnoreCase(o.text);
        return c != 0 ? c : text.compareTo(o.text);
    }
}
