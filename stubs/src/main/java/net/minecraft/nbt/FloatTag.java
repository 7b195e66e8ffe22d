/* Stand-in for Minecraft's FloatTag, written from the mod's calls. */
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/** Immutable float value (type id 5); SNBT suffix "f". */
public final class FloatTag extends NumericTag {
    private final float value;

    public FloatTag(float value) {
        super(value, "f");
        this.value = value;
    }

    public static FloatTag valueOf(float value) { return new FloatTag(value); }

    @Override public byte getId() { return 5; }

    @Override public void write(DataOutput out) throws IOException { out.writeFloat(value); }
}
