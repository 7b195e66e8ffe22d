/* Stand-in for Brigadier's StringReader, written from the mod's calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A cursor over a string with helpers to read words, numbers, booleans and quoted text. */
public class StringReader implements ImmutableStringReader {
    private static final java.util.regex.Pattern DOUBLE =
            java.util.regex.Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override public String getString() { return string; }
    @Override public int getCursor() { return cursor; }

    public void setCursor(int cursor) {
        // Out-of-range positions throw here, while Brigadier's setCursor stores any value without
        // checking it.
        if (cursor < 0 || cursor > string.length()) {
            throw new IndexOutOfBoundsException("Cursor " + cursor + " outside 0.." + string.length());
        }
        this.cursor = cursor;
    }

    public char read() { return string.charAt(cursor++); }

    public void skip() { cursor++; }

    public void expect(char c) throws CommandSyntaxException {
        if (!canRead() || peek() != c) throw BuiltInErrors.expected(this, "'" + c + "'");
        skip();
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public static boolean isQuotedStringStart(char c) {
        return c == '"' || c == '\'';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (!isQuotedStringStart(quote)) throw BuiltInErrors.EXPECTED_START_OF_QUOTE.createWithContext(this);
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != quote && c != '\\') {
                    setCursor(cursor - 1);
                    throw BuiltInErrors.INVALID_ESCAPE.createWithContext(this, c);
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw BuiltInErrors.EXPECTED_END_OF_QUOTE.createWithContext(this);
    }

    /** A quoted string if the next char is a quote, else an unquoted word. */
    public String readString() throws CommandSyntaxException {
        if (canRead() && isQuotedStringStart(peek())) return readQuotedString();
        return readUnquotedString();
    }

    /** Reads one unquoted token for a number; an empty token raises the "expected" error. */
    private String readNumberToken(String kind) throws CommandSyntaxException {
        // Numbers are read as whole unquoted words here, so "+5" and "12ab" are taken in full;
        // Brigadier scans only digits, '.' and '-' and stops at anything else.
        String token = readUnquotedString();
        if (token.isEmpty()) throw BuiltInErrors.expected(this, kind);
        return token;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken("integer");
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            cursor = start;
            throw BuiltInErrors.invalidValue(this, "integer", token);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String token = readNumberToken("double");
        if (!DOUBLE.matcher(token).matches()) {
            cursor = start;
            throw BuiltInErrors.invalidValue(this, "double", token);
        }
        return Double.parseDouble(token);
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String token = readString();
        if (token.isEmpty()) throw BuiltInErrors.expected(this, "bool");
        // Case is ignored here, so "TRUE" parses; Brigadier accepts only lowercase true and false.
        if (token.equalsIgnoreCase("true")) return true;
        if (token.equalsIgnoreCase("false")) return false;
        cursor = start;
        throw BuiltInErrors.invalidBool(this, token);
    }
}
