/* Stand-in for Minecraft's DoubleTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable double value (type id 6); SNBT suffix "d". */
public final class DoubleTag extends NumericTag {
    private final double value;

    public DoubleTag(double value) {
        super(value, "d");
        this.value = value;
    }

    public static DoubleTag valueOf(double value) { return new DoubleTag(value); }

    @Override public byte getId() { return 6; }

    @Override public void write(DataOutput out) throws IOException { out.writeDouble(value); }
}
