/* Stand-in for Minecraft's IntArrayTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * Array of ints (type id 11). The mod stores UUIDs through CompoundTag.putUUID, which keeps them
 * as an int array of exactly 4 ints (most significant bits first).
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = Objects.requireNonNull(data, "IntArrayTag data");
    }

    /** The backing array (changes to it change this tag). */
    public int[] getAsIntArray() {
        return data;
    }

    public int size() {
        return data.length;
    }

    public int get(int index) {
        return data[index];
    }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int v : data) out.writeInt(v);
    }

    static IntArrayTag readPayload(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative int array length " + n);
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = in.readInt();
        return new IntArrayTag(a);
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    /** Packs a UUID into 4 ints: high half of the most significant bits first. */
    public static IntArrayTag fromUUID(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {
                (int) (most >>> 32), (int) most, (int) (least >>> 32), (int) least });
    }

    /** True when this array has the 4 ints a UUID needs. */
    public boolean isUUID() {
        return data.length == 4;
    }

    /** Inverse of fromUUID; only meaningful when isUUID(). */
    public UUID toUUID() {
        long most = ((long) data[0] << 32) | (data[1] & 0xFFFFFFFFL);
        long least = ((long) data[2] << 32) | (data[3] & 0xFFFFFFFFL);
        return new UUID(most, least);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    /** SNBT form, e.g. [I;1,2,3]. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
