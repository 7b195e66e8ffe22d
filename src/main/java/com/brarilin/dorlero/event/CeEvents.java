/*
 * Moves cursed energy (CE) between players for the mod's CE effects and tracks who should receive
 * refunds. Player-caused hurt events from the jujutsucraft damage namespace stamp the attacker's
 * UUID and tick into the victim's persistent data. AbilityDamageEvents writes the same SOURCE_KEY,
 * without a time, when it applies drain effects. On each living tick of a ServerPlayer, the
 * dispel, gain, drain and manipulation effects change CE every 20 counts through JjkBridge or
 * JjkCommandBridge. Drain and manipulation refund the stamped source, or the last hurting player
 * as a fallback. The stamp is removed once neither refunding effect remains.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.init.ModEffects;
import com.brarilin.dorlero.integration.JjkBridge;
import com.brarilin.dorlero.integration.JjkCommandBridge;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CeEvents {

    /**
     * This key is public because AbilityDamageEvents writes it too, but only this class writes
     * SOURCE_TIME_KEY.
     */
    public static final String SOURCE_KEY = "au_ce_source";

    private static final String SOURCE_TIME_KEY = "au_ce_source_time";
    private static final int TICKS_PER_SECOND = 20;

    /**
     * Both CE_DISPEL and CE_DRAIN remove this amount per interval.
     */
    private static final int CE_DISPEL_PER_SEC = 25;

    /**
     * A stamp older than 200 ticks counts as stale and may be replaced by the last-hurt fallback.
     */
    private static final int SOURCE_TTL_TICKS = 200;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        var src = event.getSource();

        // Only damage types whose registry key namespace is jujutsucraft count; a type with no key
        // is ignored.
        if (!isJjkDamage(src)) return;

        ServerPlayer attacker = findAttacker(src);
        if (attacker == null) return;

        var vcdata = victim.getPersistentData();
        long now = victim.m_9236_().m_46467_();

        vcdata.m_128362_(SOURCE_KEY, attacker.m_20148_());
        vcdata.m_128356_(SOURCE_TIME_KEY, now);
    }

    /**
     * The owning entity is checked before the direct entity, so a projectile owned by a player
     * still credits that player; anything that is not a player gives null.
     */
    private static ServerPlayer findAttacker(DamageSource src) {
        Entity owner = src.m_7639_();
        if (owner instanceof ServerPlayer sp) return sp;

        Entity direct = src.m_7640_();
        if (direct instanceof ServerPlayer sp2) return sp2;

        return null;
    }

    private static boolean isJjkDamage(DamageSource src) {
        Holder<DamageType> type = src.m_269150_();
        Optional<ResourceKey<DamageType>> keyOpt = type.m_203543_();
        return keyOpt.isPresent() && "jujutsucraft".equals(keyOpt.get().m_135782_().m_135827_());
    }

    @SubscribeEvent
    public static void onEffectAdded(MobEffectEvent.Added event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        MobEffectInstance inst = event.getEffectInstance();
        MobEffect eff = inst.m_19544_();

        if (eff == ModEffects.CE_BURST.get() && event.getEntity() instanceof ServerPlayer player) {
            int amp = Math.max(0, inst.m_19564_());
            // Amplifier 0 gives 150 CE, 1 gives 300, and 2 or higher gives 600. The effect is
            // stored only after this event, so onLivingTick takes it off: a one-off grant.
            int amount = (amp == 0) ? 150 : (amp == 1 ? 300 : 600);
            JjkCommandBridge.addCE(player, amount);
            player.m_21195_(ModEffects.CE_BURST.get());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (victim.m_9236_().f_46443_) return;
        victim.m_21195_(ModEffects.CE_BURST.get());

        // Players for whom m_7500_ is true are exempt from every CE change and from stamp cleanup,
        // though CE_BURST is still cleared above.
        if (victim.m_7500_()) return;

        boolean hasRefundingEffect = victim.m_21023_(ModEffects.CE_DRAIN.get())
                || victim.m_21023_(ModEffects.CE_MANIP.get());

        if (hasRefundingEffect) {
            // A stale stamp is replaced only when a player fallback exists; otherwise the old UUID
            // stays and resolveSource may still use it.
            if (!hasValidFreshSource(victim)) {
                ServerPlayer fallback = inferSourceFromLastHurt(victim);
                if (fallback != null) {
                    var vcData = victim.getPersistentData();
                    long now = victim.m_9236_().m_46467_();
                    vcData.m_128362_(SOURCE_KEY, fallback.m_20148_());
                    vcData.m_128356_(SOURCE_TIME_KEY, now);
                }
            }
        }

        var dispel = victim.m_21124_(ModEffects.CE_DISPEL.get());
        if (dispel != null) {
            // Each effect acts only when f_19797_ is a multiple of TICKS_PER_SECOND, which makes
            // it a per-second rate.
            if ((victim.f_19797_ % TICKS_PER_SECOND) == 0) {
                drainCeExact(victim, CE_DISPEL_PER_SEC);
            }
        }

        var gain = victim.m_21124_(ModEffects.CE_GAIN.get());
        if (gain != null) {
            if ((victim.f_19797_ % TICKS_PER_SECOND) == 0) {
                int amp = Math.max(0, gain.m_19564_());
                // Amplifier 0 gives 15 CE per second, 1 gives 25, and 2 or higher gives 35.
                int perSec = (amp == 0) ? 15 : (amp == 1 ? 25 : 35);
                JjkCommandBridge.addCE(victim, perSec);
            }
        }

        var drain = victim.m_21124_(ModEffects.CE_DRAIN.get());
        if (drain != null) {
            if ((victim.f_19797_ % TICKS_PER_SECOND) == 0) {
                // The refund goes only to a resolved player and only when something was actually
                // taken.
                int actuallyDrained = drainCeExact(victim, CE_DISPEL_PER_SEC); // refund exactly what was drained
                if (actuallyDrained > 0) {
                    ServerPlayer attacker = resolveSource(victim);
                    if (attacker != null) {
                        JjkCommandBridge.addCE(attacker, actuallyDrained);
                    }
                }
            }
        }

        var manip = victim.m_21124_(ModEffects.CE_MANIP.get());
        if (manip != null) {
            if ((victim.f_19797_ % TICKS_PER_SECOND) == 0) {
                int attempt = 50; // try to drain this much per second
                int actuallyDrained = drainCeExact(victim, attempt);
                if (actuallyDrained > 0) {
                    // Up to 50 is taken and half is refunded using integer division: 37 drained
                    // refunds 18, while 1 drained refunds 0 and is skipped.
                    int refund = actuallyDrained / 2; // manipulate: half of the drained amount is refunded
                    if (refund > 0) {
                        ServerPlayer attacker = resolveSource(victim);
                        if (attacker != null) {
                            JjkCommandBridge.addCE(attacker, refund);
                        }
                    }
                }
            }
        }

        // Cleanup happens only when neither refunding effect was present at the start of this
        // tick.
        if (!hasRefundingEffect) {
            var vcData = victim.getPersistentData();
            if (vcData.m_128403_(SOURCE_KEY)) {
                vcData.m_128473_(SOURCE_KEY);
                vcData.m_128473_(SOURCE_TIME_KEY);
            }
        }
    }

    private static boolean hasValidFreshSource(ServerPlayer victim) {
        var vcData = victim.getPersistentData();
        if (!vcData.m_128403_(SOURCE_KEY)) return false;
        long stamped = vcData.m_128454_(SOURCE_TIME_KEY);
        long now = victim.m_9236_().m_46467_();
        // For example, a stamp at tick 1000 is fresh through tick 1200 and stale from 1201. A time
        // that reads 0 or less, as with the UUID-only stamp from AbilityDamageEvents, is always
        // stale.
        return stamped > 0 && (now - stamped) <= SOURCE_TTL_TICKS;
    }

    private static ServerPlayer inferSourceFromLastHurt(ServerPlayer victim) {
        LivingEntity last = victim.m_21188_();
        if (last instanceof ServerPlayer sp) return sp;
        return null;
    }

    /**
     * Returns how much CE was really removed, which is the amount the drain and manipulation
     * refunds are based on.
     */
    private static int drainCeExact(ServerPlayer victim, int attempt) {
        if (attempt <= 0) return 0;

        if (JjkBridge.available()) {
            int before = JjkBridge.getCurrentCE(victim);
            if (before >= 0) {
                int deltaApplied = JjkBridge.addCurrentCE(victim, -attempt); // negative value
                // The bridge's applied delta is negated and floored at 0, so a returned -10 counts
                // as 10 drained and any non-negative return counts as none.
                return Math.max(0, -deltaApplied);
            }
        }

        // This route reports only success, so a success is taken to mean the full attempt was
        // drained.
        boolean success = JjkCommandBridge.addCE(victim, -attempt);
        return success ? attempt : 0;
    }

    /**
     * Finds the stamped UUID among the server's players. If there is no stamp, no server or no
     * matching player, it falls back to the last player that hurt the victim.
     */
    private static ServerPlayer resolveSource(ServerPlayer victim) {
        if (victim.getPersistentData().m_128403_(SOURCE_KEY)) {
            UUID id = victim.getPersistentData().m_128342_(SOURCE_KEY);
            if (victim.m_9236_().m_7654_() != null) {
                ServerPlayer sp = victim.m_9236_().m_7654_().m_6846_().m_11259_(id);
                if (sp != null) return sp;
            }
        }
        return inferSourceFromLastHurt(victim);
    }
}
