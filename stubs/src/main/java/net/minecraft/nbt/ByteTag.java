/* Stand-in for Minecraft's ByteTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable byte value (type id 1); SNBT suffix "b". */
public final class ByteTag extends NumericTag {
    private final byte value;

    public ByteTag(byte value) {
        super(value, "b");
        this.value = value;
    }

    public static ByteTag valueOf(byte value) { return new ByteTag(value); }

    public static ByteTag valueOf(boolean value) { return new ByteTag((byte) (value ? 1 : 0)); }

    @Override public byte getId() { return 1; }

    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
}
