/* Stand-in for Brigadier's LiteralMessage, written from the mod's calls. */
package com.mojang.brigadier;

/** A Message holding a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
