/*
 * Lets a crouching player tagged title_vial_mixer mix the vial in the main hand by right-clicking
 * with a crystal shard in the off hand. The handler runs at highest priority and cancels the event
 * whenever it acts, including the already-mixed case, so the vial's normal use does not follow. A
 * successful mix stamps the vial and extends known tier durations via boostedIfTier. It also takes
 * one shard outside creative mode and plays a sound, particles and a status message.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VialMixerInteractEvents {

    private static final String TAG_VIAL_MIXER = "title_vial_mixer";

    private VialMixerInteractEvents() {}

    private static boolean isAnyVial(ItemStack s) {
        return s != null && !s.m_41619_() && (
                s.m_150930_(ModItems.POTION_VIAL_LOW.get())
                        || s.m_150930_(ModItems.POTION_VIAL_MID.get())
                        || s.m_150930_(ModItems.POTION_VIAL_HIGH.get())
        );
    }

    /**
     * Only the three exact tier durations gain 200 ticks (for example 400 becomes 600). Any other
     * value, including an already boosted one such as 340, comes back unchanged.
     */
    private static int boostedIfTier(int dur) {
        if (dur == 140) return 340;
        if (dur == 400) return 600;
        if (dur == 1200) return 1400;
        return dur;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (e.getLevel().f_46443_) return;
        Player p = e.getEntity();
        if (p == null) return;

        // Only while crouching with the vial mixer title
        if (!p.m_6047_()) return;
        if (!p.m_19880_().contains(TAG_VIAL_MIXER)) return;

        ItemStack vial = p.m_21205_();
        if (!isAnyVial(vial)) return;

        // Must hold crystal shard in offhand
        ItemStack off = p.m_21206_();
        if (off.m_41619_() || !off.m_150930_(ModItems.CRYSTAL_SHARD.get())) return;

        // already mixed?
        if (PotionVialItem.isMixerStamped(vial)) {
            p.m_5661_(Component.m_237113_("That vial is already mixed.")
                    .m_130940_(ChatFormatting.DARK_GRAY), true);
            e.setCanceled(true);
            return;
        }

        // Apply: stamp once
        PotionVialItem.setMixerStamped(vial, true);

        // Only configured vials with a payload get the duration boost; known tier durations gain 200 ticks
        if (PotionVialItem.isConfigured(vial) && vial.m_41782_() && vial.m_41783_().m_128425_("cwe_vial", 10)) {
            CompoundTag root = vial.m_41783_();
            CompoundTag payload = root.m_128469_("cwe_vial");
            // Because boostedIfTier only changes exact tier values, a missing dur floored to 1 is
            // written back as 1 rather than boosted.
            int dur = Math.max(1, payload.m_128451_("dur"));
            payload.m_128405_("dur", boostedIfTier(dur));
            root.m_128365_("cwe_vial", payload);
        }
        // Consume shard (if not creative)
        if (!p.m_150110_().f_35937_) {
            off.m_41774_(1);
        }

        // FX
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.7F, 1.2F);
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123809_,
                    p.m_20185_(), p.m_20186_() + 1.1, p.m_20189_(),
                    12, 0.25, 0.25, 0.25, 0.0);
        }

        p.m_5661_(Component.m_237113_("Vial mixed! (+10s, glows)").m_130940_(ChatFormatting.GOLD), true);
        e.setCanceled(true);
    }
}
