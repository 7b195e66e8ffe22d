/* Stand-in for Minecraft's LongTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable long value (type id 4); SNBT suffix "L". */
public final class LongTag extends NumericTag {
    private final long value;

    public LongTag(long value) {
        super(value, "L");
        this.value = value;
    }

    public static LongTag valueOf(long value) { return new LongTag(value); }

    @Override public byte getId() { return 4; }

    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
}
