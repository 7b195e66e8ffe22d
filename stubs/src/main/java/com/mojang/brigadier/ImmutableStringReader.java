/* Stand-in for Brigadier's ImmutableStringReader, written from the mod's calls. */
package com.mojang.brigadier;

/** Read-only view of a string with a cursor; used to give errors their position. */
public interface ImmutableStringReader {
    String getString();

    int getCursor();

    default int getTotalLength() {
        return getString().length();
    }

    default int getRemainingLength() {
        return getTotalLength() - getCursor();
    }

    default String getRead() {
        return getString().substring(0, getCursor());
    }

    default String getRemaining() {
        return getString().substring(getCursor());
    }

    default boolean canRead(int length) {
        return getCursor() + length <= getTotalLength();
    }

    default boolean canRead() {
        return canRead(1);
    }

    default char peek() {
        return getString().charAt(getCursor());
    }

    default char peek(int offset) {
        return getString().charAt(getCursor() + offset);
    }
}
