/* Stand-in for Minecraft's StringTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** Immutable text value (type id 8). Written with DataOutput.writeUTF. */
public final class StringTag implements Tag {
    private final String value;

    public StringTag(String value) {
        this.value = Objects.requireNonNull(value, "StringTag value");
    }

    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    @Override public byte getId() { return TAG_STRING; }

    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }

    @Override public StringTag copy() { return this; }

    /** The raw text, without quotes. */
    @Override public String getAsString() { return value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /** SNBT form: the text in double quotes, with '"' and '\' escaped. */
    @Override
    public String toString() {
        return quote(value);
    }

    /** Wraps text in double quotes, escaping backslashes and double quotes. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
