/* Stand-in for Minecraft's SavedData, written from the mod's calls. */
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** World data that the storage writes to disk when dirty. */
public abstract class SavedData {
    private boolean dirty;

    // save: write the data into the tag and return it
    public abstract CompoundTag m_7176_(CompoundTag tag);

    // setDirty
    public void m_77762_() { dirty = true; }

    // setDirty(boolean)
    public void m_77760_(boolean d) { dirty = d; }

    // isDirty
    public boolean m_77764_() { return dirty; }
}
