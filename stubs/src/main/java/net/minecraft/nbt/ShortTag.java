/* Stand-in for Minecraft's ShortTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable short value (type id 2); SNBT suffix "s". */
public final class ShortTag extends NumericTag {
    private final short value;

    public ShortTag(short value) {
        super(value, "s");
        this.value = value;
    }

    public static ShortTag valueOf(short value) { return new ShortTag(value); }

    @Override public byte getId() { return 2; }

    @Override public void write(DataOutput out) throws IOException { out.writeShort(value); }
}
