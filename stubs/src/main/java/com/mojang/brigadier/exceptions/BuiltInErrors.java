/* Stand-in for Brigadier's built-in error kinds, written from the mod's calls. */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;

/** The errors raised by the reader, the argument types and the dispatcher. */
public final class BuiltInErrors {
    private BuiltInErrors() {}

    /** Kinds of the errors whose text depends on values; messages are built by the helpers below. */
    public static final CommandExceptionType TOO_LOW = new CommandExceptionType() {};
    public static final CommandExceptionType TOO_HIGH = new CommandExceptionType() {};
    public static final CommandExceptionType INVALID_VALUE = new CommandExceptionType() {};
    public static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(
            what -> new LiteralMessage("Expected " + what));
    public static final SimpleCommandExceptionType EXPECTED_START_OF_QUOTE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    public static final SimpleCommandExceptionType EXPECTED_END_OF_QUOTE =
            new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    public static final DynamicCommandExceptionType INVALID_ESCAPE = new DynamicCommandExceptionType(
            c -> new LiteralMessage("Invalid escape sequence '" + c + "' in quoted string"));
    public static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    public static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    public static final SimpleCommandExceptionType INCOMPLETE_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    public static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private static CommandSyntaxException at(ImmutableStringReader r, CommandExceptionType type, String text) {
        return new CommandSyntaxException(type, new LiteralMessage(text), r.getString(), r.getCursor());
    }

    /** "Integer must not be less than 1, found 0" (kind is e.g. "Integer" or "Double"). */
    public static CommandSyntaxException tooLow(ImmutableStringReader r, String kind, Object min, Object found) {
        return at(r, TOO_LOW, kind + " must not be less than " + min + ", found " + found);
    }

    /** "Integer must not be more than 3, found 5". */
    public static CommandSyntaxException tooHigh(ImmutableStringReader r, String kind, Object max, Object found) {
        return at(r, TOO_HIGH, kind + " must not be more than " + max + ", found " + found);
    }

    /** "Invalid integer 'abc'". */
    public static CommandSyntaxException invalidValue(ImmutableStringReader r, String kind, String found) {
        return at(r, INVALID_VALUE, "Invalid " + kind + " '" + found + "'");
    }

    public static CommandSyntaxException invalidBool(ImmutableStringReader r, String found) {
        return at(r, INVALID_VALUE, "Invalid bool, expected true or false but found '" + found + "'");
    }

    /** "Expected integer", "Expected bool", "Expected ' '"... */
    public static CommandSyntaxException expected(ImmutableStringReader r, String what) {
        return EXPECTED.createWithContext(r, what);
    }

    /** True for the dispatcher's generic errors, which a more specific error should win over. */
    public static boolean isGeneric(CommandSyntaxException e) {
        CommandExceptionType t = e.getType();
        return t == UNKNOWN_COMMAND || t == UNKNOWN_ARGUMENT || t == INCOMPLETE_COMMAND;
    }
}
