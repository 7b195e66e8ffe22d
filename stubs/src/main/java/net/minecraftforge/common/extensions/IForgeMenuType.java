/* Stand-in for Forge's IForgeMenuType, written from the mod's calls. */
package net.minecraftforge.common.extensions;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Menu types whose client menu is built from the extra data the server wrote into a buffer. */
public interface IForgeMenuType<T extends AbstractContainerMenu> {
    /** Builds the client-side menu from the window id, the player's inventory and the server's data. */
    @FunctionalInterface
    interface IContainerFactory<T extends AbstractContainerMenu> {
        T create(int windowId, Inventory inv, FriendlyByteBuf buf);
    }

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) { return new MenuType<>(factory); }
}
