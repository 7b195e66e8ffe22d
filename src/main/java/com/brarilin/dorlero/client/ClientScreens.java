/*
 * Binds the mod's two menu types to their client screen classes during client setup. The binding
 * is queued with enqueueWork, so it runs on the main client thread and not on a setup worker
 * thread.
 */
package com.brarilin.dorlero.client;

import com.brarilin.dorlero.gui.LootContainerScreen;
import com.brarilin.dorlero.registry.ModMenus;

import dorlero.admininv.SecretInvScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "dorlero", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
final class ClientScreens {
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent e) {
        e.enqueueWork(() -> {
            MenuScreens.register(ModMenus.LOOT_MENU.get(), LootContainerScreen::new);
            // This ModMenus is the dorlero.admininv one, written out in full because the imported
            // registry ModMenus has the same simple name.
            MenuScreens.register(dorlero.admininv.ModMenus.SECRET_INV.get(), SecretInvScreen::new);
        });
    }
}
