/* Stand-in for Minecraft's IntTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable int value (type id 3); SNBT suffix "". */
public final class IntTag extends NumericTag {
    private final int value;

    public IntTag(int value) {
        super(value, "");
        this.value = value;
    }

    public static IntTag valueOf(int value) { return new IntTag(value); }

    @Override public byte getId() { return 3; }

    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
}
