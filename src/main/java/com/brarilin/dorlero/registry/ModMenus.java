/*
 * Registers the loot container menu type under the id loot_menu_v2. The factory given to
 * IForgeMenuType.create receives the window id, the player inventory and an extra data buffer, and
 * hands all three to the LootContainerMenu constructor, so the client can rebuild the menu from
 * data the server sends.
 */
package com.brarilin.dorlero.registry;

import com.brarilin.dorlero.gui.LootContainerMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    private ModMenus() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "dorlero");

    public static final RegistryObject<MenuType<LootContainerMenu>> LOOT_MENU =
            MENUS.register("loot_menu_v2", () ->
                    IForgeMenuType.create((windowId, inv, buf) -> new LootContainerMenu(windowId, inv, buf)));
}
