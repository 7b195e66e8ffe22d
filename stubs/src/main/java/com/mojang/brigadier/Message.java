/* Stand-in for Brigadier's Message, written from the mod's calls. */
package com.mojang.brigadier;

/** Anything that can be shown to a user as text (error messages, tooltips). */
public interface Message {
    String getString();
}
