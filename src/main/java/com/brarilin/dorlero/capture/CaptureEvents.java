package com.brarilin.dorlero.capture;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.loot.LootSessionManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens for the "capture start" interaction (shift + right-click on a player),
 * and routes it to CaptureEscortManager.startEscort(...).
 *
 * Only player targets in ghost mode can be captured.
 */
@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaptureEvents {

    private CaptureEvents() {}

    /**
     * Runs at HIGHEST priority and receives cancelled events, so a capture attempt is seen even if
     * another handler cancelled first.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onRightClickEntity(PlayerInteractEvent.EntityInteract e) {
        if (!(e.getEntity() instanceof ServerPlayer actor)) return;

        // server-side only safety
        if (actor.m_9236_().f_46443_) return;

        // Only players can be captured; other entities are ignored.
        if (!(e.getTarget() instanceof ServerPlayer victim)) return;

        // Shift + right-click entity => capture attempt
        if (!actor.m_6144_()) return; // m_6144_ = isShiftKeyDown

        // allow ghosts to be captured only
        if (!LootSessionManager.isGhost(victim)) return;

        // Must have a "capture item" (tether or talisman) in the clicked hand
        ItemStack held = actor.m_21120_(e.getHand());
        // The empty-stack check comes first; either the tether or the talisman is accepted.
        boolean holdingCaptureItem =
                !held.m_41619_() && (held.m_150930_(ModItems.CAPTURE_TETHER.get()) || held.m_150930_(ModItems.CURSED_DISPERSAL_TALISMAN.get()));
        if (!holdingCaptureItem) return;

        boolean started = CaptureEscortManager.startEscort(actor, victim);
        // The event is cancelled, and an item consumed, only when the escort actually started. A
        // refused attempt leaves the interaction to other handlers.
        if (started) {
            // Consume item (server authoritative)
            if (!actor.m_7500_()) { // m_7500_ = isCreative
                held.m_41774_(1); // m_41774_ = shrink
            }

            // Prevent other handlers from also picking this up
            e.setCanceled(true);
        }
    }
}
