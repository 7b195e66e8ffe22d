/* Stand-in for Minecraft's Container, written from the mod's calls. */
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** A fixed number of item slots. */
public interface Container {
    // getContainerSize
    int m_6643_();

    // getItem
    ItemStack m_8020_(int slot);

    // setItem
    void m_6836_(int slot, ItemStack stack);

    // setChanged: nothing here listens for changes, so marking is enough
    default void m_6596_() {}

    // clearContent
    default void m_6211_() {
        for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.EMPTY);
    }

    default int getContainerSize() { return m_6643_(); }

    default ItemStack getItem(int slot) { return m_8020_(slot); }
}
