/* Stand-in for Brigadier's StringRange, written from the mod's calls. */
package com.mojang.brigadier.context;

/** A start (inclusive) and end (exclusive) position in the input. */
public final class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean isEmpty() { return start == end; }

    public String get(String input) { return input.substring(start, end); }
}
