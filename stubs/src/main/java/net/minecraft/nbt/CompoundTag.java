/* Stand-in for Minecraft's CompoundTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * String-keyed map of tags (type id 10), keeping insertion order.
 *
 * <p>Getters never fail: a missing key, or a value of another type, gives the default (0, 0L,
 * 0f, 0.0, "", false, a new empty compound, a new empty list). Numeric getters read any number
 * tag, converting with Java casts. getCompound/getList hand back the stored tag itself when it
 * fits, so edits made through it land in this compound; the mod relies on that only loosely
 * (it usually puts the edited child back with m_128365_).
 *
 * <p>Booleans are stored as a byte (1/0); UUIDs as an int array of 4 ints.
 *
 * <p>Where the mod uses both the SRG name and the mapped name, the mapped method delegates to
 * the SRG one, so both read and write the same map.
 */
public class CompoundTag implements Tag {
    private static final Pattern BARE_KEY = Pattern.compile("[A-Za-z0-9._+\\-]+");

    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    // ---------------------------------------------------------------- writes

    // put: stores any tag under key, replacing the old value; returns the old value or null.
    public Tag m_128365_(String key, Tag value) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(value, "value for key " + key);
        return tags.put(key, value);
    }

    public Tag put(String key, Tag value) {
        return m_128365_(key, value);
    }

    public void putByte(String key, byte value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    // putInt
    public void m_128405_(String key, int value) {
        m_128365_(key, IntTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        m_128405_(key, value);
    }

    // putLong
    public void m_128356_(String key, long value) {
        m_128365_(key, LongTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        m_128356_(key, value);
    }

    // putFloat
    public void m_128350_(String key, float value) {
        m_128365_(key, FloatTag.valueOf(value));
    }

    public void putFloat(String key, float value) {
        m_128350_(key, value);
    }

    // putDouble
    public void m_128347_(String key, double value) {
        m_128365_(key, DoubleTag.valueOf(value));
    }

    public void putDouble(String key, double value) {
        m_128347_(key, value);
    }

    // putString (null is refused; the mod writes "" for missing text)
    public void m_128359_(String key, String value) {
        m_128365_(key, StringTag.valueOf(Objects.requireNonNull(value, "string for key " + key)));
    }

    public void putString(String key, String value) {
        m_128359_(key, value);
    }

    // putBoolean: stored as a byte, 1 for true and 0 for false
    public void m_128379_(String key, boolean value) {
        m_128365_(key, ByteTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        m_128379_(key, value);
    }

    // putUUID: stored as an int array of 4 ints
    public void m_128362_(String key, UUID value) {
        m_128365_(key, IntArrayTag.fromUUID(Objects.requireNonNull(value, "UUID for key " + key)));
    }

    public void putUUID(String key, UUID value) {
        m_128362_(key, value);
    }

    public void putIntArray(String key, int[] value) {
        m_128365_(key, new IntArrayTag(value));
    }

    // remove: drops the key (no-op when absent)
    public void m_128473_(String key) {
        tags.remove(key);
    }

    public void remove(String key) {
        m_128473_(key);
    }

    // ---------------------------------------------------------------- queries

    /** The stored tag, or null when the key is absent. */
    public Tag get(String key) {
        return tags.get(key);
    }

    /** Type id stored under key, or 0 (TAG_END) when absent. */
    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? (byte) TAG_END : t.getId();
    }

    // contains(key): true when the key holds a value of any type
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key) {
        return m_128441_(key);
    }

    // contains(key, type): true when the key holds a value of exactly that type id
    // (99 = TAG_ANY_NUMERIC accepts any number tag)
    public boolean m_128425_(String key, int type) {
        int actual = getTagType(key);
        if (actual == type) return actual != TAG_END;
        return type == TAG_ANY_NUMERIC && Tag.isNumericId(actual);
    }

    public boolean contains(String key, int type) {
        return m_128425_(key, type);
    }

    // hasUUID: true when the key holds an int array of 4 ints
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.isUUID();
    }

    public boolean hasUUID(String key) {
        return m_128403_(key);
    }

    // getAllKeys: the keys in insertion order (a live view: removing from it removes the entry)
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    public Set<String> getAllKeys() {
        return m_128431_();
    }

    /** Number of keys. */
    public int size() {
        return tags.size();
    }

    // isEmpty: true when no keys are stored
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    public boolean isEmpty() {
        return m_128456_();
    }

    // ---------------------------------------------------------------- reads

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag n ? n : null;
    }

    public byte getByte(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsByte();
    }

    // getInt: any number tag, else 0
    public int m_128451_(String key) {
        NumericTag n = number(key);
        return n == null ? 0 : n.getAsInt();
    }

    public int getInt(String key) {
        return m_128451_(key);
    }

    // getLong: any number tag, else 0
    public long m_128454_(String key) {
        NumericTag n = number(key);
        return n == null ? 0L : n.getAsLong();
    }

    public long getLong(String key) {
        return m_128454_(key);
    }

    // getFloat: any number tag, else 0
    public float m_128457_(String key) {
        NumericTag n = number(key);
        return n == null ? 0f : n.getAsFloat();
    }

    public float getFloat(String key) {
        return m_128457_(key);
    }

    // getDouble: any number tag, else 0
    public double m_128459_(String key) {
        NumericTag n = number(key);
        return n == null ? 0.0 : n.getAsDouble();
    }

    public double getDouble(String key) {
        return m_128459_(key);
    }

    // getString: the text of a string tag, else ""
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public String getString(String key) {
        return m_128461_(key);
    }

    // getBoolean: a number tag whose byte value is not 0; false when missing
    public boolean m_128471_(String key) {
        NumericTag n = number(key);
        return n != null && n.getAsByte() != 0;
    }

    public boolean getBoolean(String key) {
        return m_128471_(key);
    }

    // getUUID: the UUID held as 4 ints; the nil UUID (all zero) when missing or not 4 ints
    public UUID m_128342_(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.isUUID() ? a.toUUID() : new UUID(0L, 0L);
    }

    public UUID getUUID(String key) {
        return m_128342_(key);
    }

    /** The stored int array (live), or an empty array. */
    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    // getCompound: the stored compound itself (edits show through), or a new empty compound that
    // is not attached to this one
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public CompoundTag getCompound(String key) {
        return m_128469_(key);
    }

    // getList(key, elementType): the stored list itself when it is empty or its elements have
    // that type id; otherwise a new empty list that is not attached to this compound
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType)) return l;
        return new ListTag();
    }

    public ListTag getList(String key, int elementType) {
        return m_128437_(key, elementType);
    }

    // ---------------------------------------------------------------- Tag

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    /** Payload: for each entry its type byte, key (writeUTF) and payload; then a 0 byte. */
    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            Tag t = e.getValue();
            out.writeByte(t.getId());
            out.writeUTF(e.getKey());
            t.write(out);
        }
        out.writeByte(TAG_END);
    }

    static CompoundTag readPayload(DataInput in, int depth) throws IOException {
        CompoundTag c = new CompoundTag();
        while (true) {
            byte type = in.readByte();
            if (type == TAG_END) return c;
            String key = in.readUTF();
            c.tags.put(key, Tag.readPayload(type, in, depth + 1));
        }
    }

    /** Deep copy: every value is copied too. */
    @Override
    public CompoundTag copy() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) out.tags.put(e.getKey(), e.getValue().copy());
        return out;
    }

    /** Copies every entry of other into this one; nested compounds are merged key by key. */
    public CompoundTag merge(CompoundTag other) {
        for (Map.Entry<String, Tag> e : other.tags.entrySet()) {
            Tag incoming = e.getValue();
            if (incoming instanceof CompoundTag inc && tags.get(e.getKey()) instanceof CompoundTag mine) {
                mine.merge(inc);
            } else {
                tags.put(e.getKey(), incoming.copy());
            }
        }
        return this;
    }

    /** Read-only view of the entries, in insertion order. */
    public Map<String, Tag> entries() {
        return Collections.unmodifiableMap(tags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT form, e.g. {a:1,b:"x",l:[1,2]}; keys with unusual characters are quoted. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            String k = e.getKey();
            sb.append(BARE_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
