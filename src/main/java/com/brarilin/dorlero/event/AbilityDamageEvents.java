/*
 * Turns a primed ability into effects when the attacker's main-hand weapon hits a living target.
 * The hit only counts when the stack carries a payload or a charge, has not already procced this
 * tick, and has a cwe_weapon_uuid equal to the weapon UUID in the player's primed PrimeCapability
 * data. A stored charge is applied once and cleared. Each payload entry then rolls its chance, and
 * afterwards the prime is reset and a cooldown starts. That cooldown is kept on the weapon for
 * players tagged title_weapon_master and on the capability for everyone else. Player victims who
 * get CE drain or manipulation effects are stamped with the attacker's UUID so CeEvents can route
 * refunds.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.AbilityPrimeHandlers;
import com.brarilin.dorlero.PrimeCapability;
import com.brarilin.dorlero.effect.EffectPayload;
import com.brarilin.dorlero.infusion.InfusionUtil;
import com.brarilin.dorlero.init.ModEffects;
import com.brarilin.dorlero.util.EffectLookup;
import com.brarilin.dorlero.util.NbtKeys;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbilityDamageEvents {
    private AbilityDamageEvents() {}

    private static final String WEAPON_UUID_KEY = "cwe_weapon_uuid";
    /**
     * This is the cooldown used when the payload list is empty, for example after a charge-only
     * proc.
     */
    private static final int DEFAULT_COOLDOWN_TICKS = 80;
    private static final String TAG_WEAPON_MASTER   = "title_weapon_master";
    private static final String WEAPON_CD_END_KEY   = "cwe_overflow_cd_end";
    private static final String LAST_PROC_TICK_KEY  = "cwe_overflow_last_proc_tick";

    /**
     * This is the fraction of max durability taken per successful payload proc, rounded up in
     * drainImbueDurability.
     */
    private static final double IMBUE_DURABILITY_DRAIN_PERCENT = 0.05;

    private static boolean isWeaponMaster(Player p) {
        return p != null && p.m_19880_().contains(TAG_WEAPON_MASTER);
    }

    /**
     * The end tick is written into the weapon's own tag, so a weapon master's cooldown follows the
     * item rather than the player.
     */
    private static void setWeaponCooldownEnds(ItemStack weapon, long endsTick) {
        if (weapon == null || weapon.m_41619_()) return;
        weapon.m_41784_().m_128356_(WEAPON_CD_END_KEY, endsTick);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent e) {
        var player = e.getEntity();
        if (player.m_9236_().f_46443_) return;
        if (!(e.getTarget() instanceof LivingEntity victim)) return;

        ItemStack stack = player.m_21205_();

        boolean hasPayload = NbtKeys.hasPayload(stack);
        boolean hasCharge  = InfusionUtil.hasCharge(stack);
        if (!hasPayload && !hasCharge) return;

        long now = player.m_9236_().m_46467_();
        CompoundTag st = stack.m_41784_();
        // This blocks a second proc in the same tick. The stamp is written only after every prime
        // check below passes, so a hit that fails those checks does not block a later one in the
        // same tick.
        if (st.m_128454_(LAST_PROC_TICK_KEY) == now) return;

        LazyOptional<PrimeCapability.IPrimeData> capOpt = player.getCapability(PrimeCapability.PRIME_CAP);
        PrimeCapability.IPrimeData cap = capOpt.orElse(null);
        if (cap == null) return;
        if (!cap.primed()) return;

        UUID required = cap.primedWeaponUUID();
        CompoundTag tag = stack.m_41783_();
        // A prime with no bound weapon, or a weapon without the UUID key, stops here without using
        // up the prime.
        if (required == null || tag == null || !tag.m_128403_(WEAPON_UUID_KEY)) return;

        UUID current = tag.m_128342_(WEAPON_UUID_KEY);
        if (!required.equals(current)) return;

        st.m_128356_(LAST_PROC_TICK_KEY, now);

        if (InfusionUtil.hasCharge(stack)) {
            List<MobEffectInstance> charged = InfusionUtil.readChargeEffects(stack);
            String mode = InfusionUtil.getApplyMode(stack);
            // A mode of "self" in any letter case targets the attacker; any other value, null
            // included, targets the victim.
            LivingEntity receiver = "self".equalsIgnoreCase(mode) ? player : victim;

            for (MobEffectInstance eff : charged) {
                // A fresh instance is built from three values of each stored entry, rather than
                // handing the stored objects to the receiver.
                receiver.m_7292_(new MobEffectInstance(eff.m_19544_(), eff.m_19557_(), eff.m_19564_()));
                MobEffect effect = eff.m_19544_();
                // The stamp is written only when another ServerPlayer receives CE_DRAIN or
                // CE_MANIP; CeEvents.resolveSource later reads this key to pick the refund target.
                if (receiver != player && receiver instanceof ServerPlayer spVictim && isCeRefundEffect(effect)) {
                    spVictim.getPersistentData().m_128362_(CeEvents.SOURCE_KEY, player.m_20148_());
                }
            }

            InfusionUtil.clearCharge(stack);
        }
        CompoundTag root = NbtKeys.root(stack);
        List<EffectPayload> effects = EffectPayload.readAll(root);
        // With no payload entries, the prime ends with the fixed 80-tick cooldown, no durability
        // drain and no message. For example, at tick 1000 the cooldown ends at 1080.
        if (effects.isEmpty()) {
            cap.setPrimed(false);
            cap.setPrimedWeaponUUID(null);

            long cdEnds = now + DEFAULT_COOLDOWN_TICKS;
            if (isWeaponMaster(player)) {
                setWeaponCooldownEnds(stack, cdEnds);
            } else {
                cap.setCooldownEnds(cdEnds);
            }

            cap.setPrimeExpiresAt(0L);
            return;
        }

        boolean dirty = false;
        for (EffectPayload p : effects) {
            MobEffect effectType = EffectLookup.byId(p.id);
            if (effectType == null) continue;
            // Each entry lands with its own chance: 1.0 always, 0.0 never.
            if (player.m_9236_().f_46441_.m_188500_() >= p.chance) continue;

            LivingEntity receiver = "self".equalsIgnoreCase(p.applyTo) ? player : victim;
            // Duration is kept at 1 or more and level at 0 or more, whatever the stored entry
            // holds.
            receiver.m_7292_(new MobEffectInstance(effectType, Math.max(1, p.duration), Math.max(0, p.level)));
            if (receiver != player && receiver instanceof ServerPlayer spVictim && isCeRefundEffect(effectType)) {
                spVictim.getPersistentData().m_128362_(CeEvents.SOURCE_KEY, player.m_20148_());
            }

            // Only entries with a positive cd get lastProc stamped, and the list is rewritten only
            // when at least one entry changed.
            if (p.cd > 0) { p.lastProc = now; dirty = true; }
        }
        if (dirty) EffectPayload.writeAll(root, effects);

        // The drain runs once per proc that reaches this point, even if every chance roll failed.
        drainImbueDurability(player, stack);

        cap.setPrimed(false);
        cap.setPrimedWeaponUUID(null);

        // Unlike the empty-payload branch, the length here comes from
        // AbilityPrimeHandlers.computeOverflowCooldownTicks for this weapon.
        long cdEnds = now + AbilityPrimeHandlers.computeOverflowCooldownTicks(stack);
        if (isWeaponMaster(player)) setWeaponCooldownEnds(stack, cdEnds);
        else cap.setCooldownEnds(cdEnds);

        // Setting the expiry to 0 clears it together with the primed flag and the bound weapon
        // UUID above.
        cap.setPrimeExpiresAt(0L);
        player.m_5661_(Component.m_237113_("Overflow applied!").m_130940_(ChatFormatting.GOLD), true);
    }

    private static boolean isCeRefundEffect(MobEffect effect) {
        return effect == ModEffects.CE_DRAIN.get() || effect == ModEffects.CE_MANIP.get();
    }

    /**
     * Wears down a weapon that has permanent effects by 5% of its max durability per proc. Players
     * for whom m_7500_ is true are skipped, as are stacks that are not damageable or have no
     * positive max.
     */
    private static void drainImbueDurability(Player player, ItemStack stack) {
        if (player == null || stack == null || stack.m_41619_()) return;

        if (player.m_7500_()) return;

        if (!NbtKeys.hasPermanentEffects(stack)) return;

        if (!stack.m_41763_()) return;

        final int maxDamage = stack.m_41776_();
        if (maxDamage <= 0) return;

        CompoundTag tag = stack.m_41783_();
        // The Unbreakable flag is removed before the damage is applied, so an imbued weapon still
        // takes the drain.
        if (tag != null && tag.m_128471_("Unbreakable")) {
            tag.m_128473_("Unbreakable");
        }

        final int currentDamage = stack.m_41773_();
        // The drain rounds up. Max 250 gives ceil(12.5) = 13, and max 10 gives ceil(0.5) = 1.
        final int drain = Math.max(1, (int) Math.ceil(maxDamage * IMBUE_DURABILITY_DRAIN_PERCENT));
        final int newDamage = currentDamage + drain;

        // For example, max 250 with current damage 240 gives 240 + 13 = 253, which is at least
        // 250, so the weapon breaks.
        final boolean willBreak = newDamage >= maxDamage;

        if (willBreak) {
            // Damage is set to max, m_21190_ runs for the main hand and the stack is reduced by
            // m_41774_(1), then two sounds and a non-action-bar message follow.
            stack.m_41721_(maxDamage);
            player.m_21190_(InteractionHand.MAIN_HAND);
            stack.m_41774_(1);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 1.0F);
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144242_, SoundSource.PLAYERS, 1.0F, 0.85F);
            player.m_5661_(
                    Component.m_237113_("Your cursed weapon shattered!")
                            .m_130940_(ChatFormatting.DARK_RED),
                    false
            );
        } else {
            stack.m_41721_(newDamage);
        }

        // Only a ServerPlayer gets f_36095_.m_38946_ called after the stack changed.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
        }
    }
}
