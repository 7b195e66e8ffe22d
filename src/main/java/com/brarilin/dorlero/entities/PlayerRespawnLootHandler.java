/*
 * Holds item lists queued per player UUID and gives them back when a Clone event fires for a
 * ServerPlayer with that id. queueLootReturn has to run before that event for the items to come
 * back. The map is static and shared, so queuing again for the same id replaces the earlier list.
 */
package com.brarilin.dorlero.entities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero")
public class PlayerRespawnLootHandler {

    /**
     * This map is static and is not saved, so entries last only while the class is loaded, and
     * each id holds at most one list.
     */
    private static final Map<UUID, NonNullList<ItemStack>> PENDING_RETURN = new HashMap<>();

    public static void queueLootReturn(UUID victimId, NonNullList<ItemStack> loot) {
        PENDING_RETURN.put(victimId, loot);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer respawned)) return;
        var id = respawned.m_20148_();
        if (PENDING_RETURN.containsKey(id)) {
            // remove takes the entry out, so one queued list is handed back once.
            var items = PENDING_RETURN.remove(id);
            var inv = respawned.m_150109_();
            for (var stack : items) {
                // Empty stacks are skipped, and any stack the inventory call rejects is passed to
                // m_36176_ instead.
                if (!stack.m_41619_() && !inv.m_36054_(stack)) respawned.m_36176_(stack, false);
            }
            // The message is sent whenever an entry existed, even if every queued stack was empty.
            respawned.m_5661_(Component.m_237113_("Some of your items were returned after respawn."), true);
        }
    }
}
