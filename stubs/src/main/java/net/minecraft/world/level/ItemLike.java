/* Stand-in for Minecraft's ItemLike, written from the mod's calls. */
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything that stands for an item (items, blocks). */
public interface ItemLike {
    // asItem
    Item m_5456_();
}
