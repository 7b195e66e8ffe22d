/*
 * Server-side crafting hook that gives a one-time duration bonus to potion vials crafted by a
 * player carrying the title_vial_mixer tag. onCraft keeps only configured, unstamped vial outputs,
 * then counts crystal shards and vials in the crafting grid. It goes on only when those counts
 * match a promotion (one shard plus three lower-tier vials) or a demotion (one higher vial giving
 * three). It then adds PotionVialItem.MIX_BONUS_T to the dur value inside the cwe_vial compound
 * and stamps the stack so later calls skip it.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VialMixerEvents {

    private static final String TAG_VIAL_MIXER = "title_vial_mixer";

    private VialMixerEvents() {}

    private static boolean isVialMixer(Player p) {
        return p != null && p.m_19880_().contains(TAG_VIAL_MIXER);
    }

    @SubscribeEvent
    public static void onCraft(PlayerEvent.ItemCraftedEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!isVialMixer(player)) return;

        ItemStack out = event.getCrafting();
        if (out.m_41619_()) return;

        // Output is a vial?
        boolean isVialOut = out.m_150930_(ModItems.POTION_VIAL_LOW.get())
                || out.m_150930_(ModItems.POTION_VIAL_MID.get())
                || out.m_150930_(ModItems.POTION_VIAL_HIGH.get());
        if (!isVialOut) return;

        // Must already be configured
        if (!PotionVialItem.isConfigured(out)) return;

        // The stamp is what stops a second bonus when the same output stack reaches this handler
        // again.
        if (PotionVialItem.isMixerStamped(out)) return; // already applied

        // Count crystal + vials in the grid
        int crystals = 0;
        int low = 0, mid = 0, high = 0;

        for (int i = 0; i < event.getInventory().m_6643_(); i++) {
            ItemStack is = event.getInventory().m_8020_(i);
            if (is.m_41619_()) continue;

            // Items other than shards and the three vial tiers are not counted, so extra
            // ingredients do not block a match.
            if (is.m_150930_(ModItems.CRYSTAL_SHARD.get())) crystals++;
            else if (is.m_150930_(ModItems.POTION_VIAL_LOW.get())) low++;
            else if (is.m_150930_(ModItems.POTION_VIAL_MID.get())) mid++;
            else if (is.m_150930_(ModItems.POTION_VIAL_HIGH.get())) high++;
        }

        // Example: one shard and three low vials producing a mid vial matches, while the same grid
        // producing a high vial does not.
        boolean looksLikePromotion =
                (crystals == 1 && low == 3 && out.m_150930_(ModItems.POTION_VIAL_MID.get()))
                        || (crystals == 1 && mid == 3 && out.m_150930_(ModItems.POTION_VIAL_HIGH.get()));

        // Demotion ignores the shard count and needs the output stack count to be exactly 3.
        boolean looksLikeDemotion =
                (high == 1 && out.m_150930_(ModItems.POTION_VIAL_MID.get()) && out.m_41613_() == 3)
                        || (mid == 1 && out.m_150930_(ModItems.POTION_VIAL_LOW.get()) && out.m_41613_() == 3);

        if (!looksLikePromotion && !looksLikeDemotion) return;

        // Apply: bump duration by +10s (200 ticks)
        CompoundTag tag = out.m_41784_();
        CompoundTag vial = tag.m_128469_("cwe_vial");
        // Any stored dur below 1 is treated as 1, so the result is always at least 1 plus the
        // bonus.
        int dur = Math.max(1, vial.m_128451_("dur"));
        vial.m_128405_("dur", dur + PotionVialItem.MIX_BONUS_T); // +10 seconds
        tag.m_128365_("cwe_vial", vial);

        PotionVialItem.setMixerStamped(out, true);
    }
}
