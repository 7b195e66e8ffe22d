/*
 * Each server player tick, at most once per STAMP_INTERVAL_TICKS of level time, syncs the mixer
 * stamp on every potion vial the player can reach: the main-hand and off-hand stacks, the player
 * inventory and the slots of any open menu. VialMixerUtil.isVialMixer decides once per pass
 * whether each vial is stamped or cleared. The stamp therefore follows the player's current status
 * and is removed once that status is gone.
 */
package com.brarilin.dorlero.event;

import dorlero.util.VialMixerUtil;

import com.brarilin.dorlero.init.ModItems;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VialMixerHandlers {

    private static final int STAMP_INTERVAL_TICKS = 40; // check every two seconds

    private VialMixerHandlers() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Acting in one tick phase only keeps the pass from running twice per tick.
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player.m_9236_().f_46443_) return;

        Player player = e.player;

        // Don't stamp every single tick
        long now = player.m_9236_().m_46467_();
        // Gating on level time rather than a per-player counter means every player is processed on
        // the same ticks, for example at times 40, 80 and 120.
        if (now % STAMP_INTERVAL_TICKS != 0L) return;

        boolean mixer = VialMixerUtil.isVialMixer(player);

        // Main hand / off hand
        applyToStack(player.m_21205_(), mixer);
        applyToStack(player.m_21206_(), mixer);

        // Inventory
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            applyToStack(inv.m_8020_(i), mixer);
        }

        // If an inventory screen is open, items may also exist in menu slots
        if (player.f_36096_ != null) {
            for (Slot slot : player.f_36096_.f_38839_) {
                applyToStack(slot.m_7993_(), mixer);
            }
        }
    }

    private static void applyToStack(ItemStack stack, boolean mixer) {
        if (stack == null || stack.m_41619_()) return;

        boolean isVial =
                stack.m_150930_(ModItems.POTION_VIAL_LOW.get())
                        || stack.m_150930_(ModItems.POTION_VIAL_MID.get())
                        || stack.m_150930_(ModItems.POTION_VIAL_HIGH.get());
        if (!isVial) return;

        if (mixer) {
            VialMixerUtil.stamp(stack);
        } else {
            VialMixerUtil.clearStamp(stack);
        }
    }
}
