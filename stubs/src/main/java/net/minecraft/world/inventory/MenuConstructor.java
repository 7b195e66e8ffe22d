/* Stand-in for Minecraft's MenuConstructor, written from the mod's calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Builds the server side of a menu. */
@FunctionalInterface
public interface MenuConstructor {
    // createMenu
    AbstractContainerMenu m_7208_(int id, Inventory inv, Player player);
}
