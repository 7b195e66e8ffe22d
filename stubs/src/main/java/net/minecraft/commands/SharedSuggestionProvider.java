/* Stand-in for Minecraft's SharedSuggestionProvider, written from the mod's calls. */
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

/** Completion helpers: offer the candidates that match what was typed so far. */
public interface SharedSuggestionProvider {
    // suggest: the candidates matching the builder's remaining text
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String c : candidates) if (matches(typed, c.toLowerCase(Locale.ROOT))) builder.suggest(c);
        return builder.buildFuture();
    }

    // suggest (stream)
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        return m_82970_(candidates::iterator, builder);
    }

    /** The typed text starts the candidate, or one of its parts after ':', '_', '/' or '.'. */
    private static boolean matches(String typed, String candidate) {
        for (int i = 0; i >= 0; i = indexOfSep(candidate, i)) {
            if (candidate.startsWith(typed, i)) return true;
        }
        return false;
    }

    private static int indexOfSep(String s, int from) {
        for (int i = from; i < s.length(); i++) if (":_/.".indexOf(s.charAt(i)) >= 0) return i + 1;
        return -1;
    }
}
