/* Stand-in for Forge's INBTSerializable, written from the mod's calls. */
package net.minecraftforge.common.util;

/** State that saves to and loads from a tag. */
public interface INBTSerializable<T extends net.minecraft.nbt.Tag> {
    T serializeNBT();

    void deserializeNBT(T nbt);
}
