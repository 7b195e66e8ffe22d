/* Stand-in for Brigadier's Suggestions, written from the mod's calls. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** A sorted, duplicate-free list of completions and the input range they cover. */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> list;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.list = List.copyOf(suggestions);
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** Joins several results into one; every suggestion is widened to the union of the ranges. */
    public static Suggestions merge(String input, Collection<Suggestions> all) {
        List<Suggestion> items = new ArrayList<>();
        for (Suggestions s : all) items.addAll(s.list);
        return create(input, items);
    }

    /** Sorts and de-duplicates suggestions after widening them to one common range. */
    public static Suggestions create(String input, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion s : suggestions) {
            start = Math.min(start, s.getRange().getStart());
            end = Math.max(end, s.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        Map<String, Suggestion> unique = new LinkedHashMap<>();
        for (Suggestion s : suggestions) {
            String text = input.substring(start, s.getRange().getStart()) + s.getText()
                    + input.substring(s.getRange().getEnd(), end);
            unique.putIfAbsent(text, new Suggestion(range, text, s.getTooltip()));
        }
        List<Suggestion> sorted = new ArrayList<>(unique.values());
        sorted.sort(null);
        return new Suggestions(range, sorted);
    }
}
