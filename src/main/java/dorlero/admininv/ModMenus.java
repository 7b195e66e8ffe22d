/*
 * Holds a deferred registry of menu types under the dorlero namespace with one entry, secret_inv.
 * IForgeMenuType.create passes the network buffer to the factory, so the client builds
 * SecretInvMenu from whatever extra data comes with the opening.
 */
package dorlero.admininv;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    private ModMenus() {}

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "dorlero");

    public static final RegistryObject<MenuType<SecretInvMenu>> SECRET_INV =
            MENUS.register("secret_inv", () ->
                    IForgeMenuType.create((windowId, inv, buf) -> new SecretInvMenu(windowId, inv, buf)));
}
