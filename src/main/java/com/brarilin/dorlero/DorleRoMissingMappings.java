/*
 * Remaps saved item ids in this mod's namespace that no longer exist. An id whose path is
 * "dilution_agent" is redirected to the High Vial item, so existing worlds load those stacks as
 * vials. Every other missing id is left to the default missing-mapping handling.
 */
package com.brarilin.dorlero;

import com.brarilin.dorlero.init.ModItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = DorleRo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DorleRoMissingMappings {
    private DorleRoMissingMappings() {}

    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        for (MissingMappingsEvent.Mapping<Item> m : event.getMappings(ForgeRegistries.Keys.ITEMS, DorleRo.MODID)) {
            ResourceLocation key = m.getKey();
            // Old removed id: map it to the unified vial item so nothing breaks.
            if ("dilution_agent".equals(key.m_135815_())) {
                m.remap(ModItems.POTION_VIAL_HIGH.get());
            }
        }
    }
}
