/* Stand-in for Brigadier's CommandExceptionType, written from the mod's calls. */
package com.mojang.brigadier.exceptions;

/** Marker for the kinds of command errors; lets callers tell errors apart by their type. */
public interface CommandExceptionType {
}
