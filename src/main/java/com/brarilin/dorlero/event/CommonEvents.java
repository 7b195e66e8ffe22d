/*
 * Handles four status-effect behaviours on the Forge bus: lifesteal heals an attacker by a share
 * of the damage dealt; shock adds slowness and writes a timestamp into persistent data that the
 * attack handler reads to cancel attacks; neck break turns the entity's yaw as soon as it is
 * applied and again on a fixed tick interval while it lasts. The shock timestamp links
 * onEffectAdded to onAttack, and applyNeckBreakSnap is shared by the effect-added and tick
 * handlers.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommonEvents {

    private static final int TICKS_PER_SECOND = 20;
    /**
     * 60 ticks between repeated neck-break snaps.
     */
    private static final int NECK_BREAK_INTERVAL_TICKS = 3 * TICKS_PER_SECOND; // every 3 seconds

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        Entity src = event.getSource().getEntity();
        if (!(src instanceof LivingEntity attacker)) return;
        // Only entity-caused damage counts, and only when the causing entity carries lifesteal.
        MobEffectInstance inst = attacker.getEffect(ModEffects.LIFESTEAL.get());
        if (inst == null) return;
        float dealt = event.getAmount();
        int amp = Math.max(0, inst.getAmplifier());
        // Amplifier 0 heals 10%, 1 heals 20%, 2 or more heals 30%.
        float pct = (amp == 0) ? 0.10f : (amp == 1 ? 0.20f : 0.30f);
        float heal = dealt * pct;
        if (heal <= 0) return;
        // Capped at 6 health per hit: 10 damage at amplifier 1 heals 2, while 40 damage at
        // amplifier 2 gives 12 and is capped to 6.
        heal = Math.min(heal, 6.0f);
        attacker.heal(heal);
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity living = event.getEntity();
        // Shock: slowness plus a short attack suppression window
        if (event.getEffectInstance().getEffect() == ModEffects.SHOCK.get()) {
            int amp = Math.max(0, event.getEffectInstance().getAmplifier());
            // Suppression lasts 20, 30 or 40 ticks for amplifier 0, 1, or 2 and above.
            int suppressTicks = (amp == 0) ? (12 + 8) : (amp == 1 ? (18 + 12) : (24 + 16));
            if (!living.level().isClientSide) {
                long now = ((ServerLevel) living.level()).getGameTime();
                long until = now + suppressTicks;
                CompoundTag tag = living.getPersistentData();
                // Stored as an absolute game time so onAttack can compare it to the current time
                // without any countdown state.
                tag.putLong("dorlero_shock_suppress_until", until);
            }
            // Apply a light slowness for the full base duration (readability)
            int slownessLvl = (amp == 0) ? 1 : (amp == 1 ? 2 : 3);
            int dur = event.getEffectInstance().getDuration();
            // Slowness amplifier 1, 2 or 3 matches the shock tier and is added on both sides with
            // particles and icon hidden.
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, dur, slownessLvl, false, false, false));
        }
        // Neck Break: instant snap for server-side
        if (event.getEffectInstance().getEffect() == ModEffects.NECK_BREAK.get()) {
            if (!living.level().isClientSide) {
                applyNeckBreakSnap(living, event.getEffectInstance().getAmplifier());
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide) return;
        MobEffectInstance nb = living.getEffect(ModEffects.NECK_BREAK.get());
        if (nb == null) return;
        // Re-apply snap every NECK_BREAK_INTERVAL_TICKS while effect is present
        if (living.tickCount % NECK_BREAK_INTERVAL_TICKS != 0) return;
        applyNeckBreakSnap(living, nb.getAmplifier());
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        Entity src = event.getSource().getEntity();
        if (!(src instanceof LivingEntity attacker)) return;
        MobEffectInstance shock = attacker.getEffect(ModEffects.SHOCK.get());
        if (shock == null) return;

        // Server-side only: freeze swing by canceling attacks while suppression active
        if (attacker.level().isClientSide) return;
        long now = ((ServerLevel) attacker.level()).getGameTime();
        long until = attacker.getPersistentData().getLong("dorlero_shock_suppress_until");
        // An entity that never got a shock timestamp reads 0 and is not suppressed, even while it
        // still has shock.
        if (until > 0 && now < until) {
            event.setCanceled(true);
        }
    }

    private static void applyNeckBreakSnap(LivingEntity living, int amplifier) {
        if (living.isSleeping() || living.isPassenger()) return;
        // No snap while sleeping, riding, or for a player with any container other than their own
        // inventory open.
        if (living instanceof Player p && p.containerMenu != p.inventoryMenu) return;
        int amp = Math.max(0, amplifier);
        // Turn of 45, 90 or 180 degrees by amplifier, added to the current yaw.
        float degrees = (amp == 0) ? 45f : (amp == 1 ? 90f : 180f);
        float newYaw = living.getYRot() + degrees;
        // Set body and head rotations immediately (server-side authoritative)
        living.setYRot(newYaw);
        living.setYHeadRot(newYaw);
        living.setYBodyRot(newYaw);
    }
}
