/*
 * Applies a primed weapon's stored effects when a player hits a living entity on the server: first
 * any one-shot charge, then each permanent payload entry, then a CE reward for mob hits, a
 * durability drain, and last the consumption of the prime with a new cooldown. The hit only goes
 * ahead when the player's prime capability is primed and its recorded weapon UUID equals the UUID
 * stored on the held stack, so priming has to happen before the swing. Each effect goes to the
 * attacker or the target according to its mode. A player hit with a CE drain or manipulation
 * effect gets the attacker's UUID written into their persistent data.
 */
package com.brarilin.dorlero.event;

import com.brarilin.dorlero.AbilityPrimeHandlers;
import com.brarilin.dorlero.PrimeCapability;
import com.brarilin.dorlero.effect.EffectPayload;
import com.brarilin.dorlero.infusion.InfusionUtil;
import com.brarilin.dorlero.init.ModEffects;
import com.brarilin.dorlero.integration.JjkCommandBridge;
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
public final class CombatEvents {

    private CombatEvents() {}


    /**
     * Stack tag key holding the weapon UUID that must match the capability's primed weapon UUID.
     */
    private static final String WEAPON_UUID_KEY = "cwe_weapon_uuid";
    private static final int DEFAULT_COOLDOWN_TICKS = 20 * 4;

    // durability 10% drain per permanent (non-charge) apply
    private static final double IMBUE_DURABILITY_DRAIN_PERCENT = 0.10D;

    /**
     * Persistent-data key written on a player victim of a CE effect, holding the attacker's UUID.
     */
    private static final String CE_SOURCE_KEY = "au_ce_source";
    /**
     * Credited at most once per hit, however many CE effects reach a mob.
     */
    private static final int MOB_CE_REWARD = 200;

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent e) {
        if (!(e.getTarget() instanceof LivingEntity target)) return;
        if (!((Object) e.getEntity() instanceof Player player)) return;
        // Effects, NBT writes and capability changes only happen on the logical server.
        if (player.level().isClientSide()) return;

        ItemStack stack = player.getMainHandItem();

        // Allow charge-only items
        boolean hasPayload = NbtKeys.hasPayload(stack);
        boolean hasCharge  = InfusionUtil.hasCharge(stack);
        // A stack with neither a payload nor a charge never touches the prime, so the prime stays
        // ready for a weapon that can use it.
        if (!hasPayload && !hasCharge) return;

        // must be primed to apply
        LazyOptional<PrimeCapability.IPrimeData> capOpt = player.getCapability(PrimeCapability.PRIME_CAP);
        boolean allowApply = capOpt.map(cap -> {
            if (!cap.primed()) return false;
            UUID required = cap.primedWeaponUUID();
            CompoundTag t = stack.getTag();
            // A missing UUID on either side blocks the hit; an absent capability also yields false
            // through orElse.
            if (required == null || t == null || !t.hasUUID(WEAPON_UUID_KEY)) return false;
            UUID current = t.getUUID(WEAPON_UUID_KEY);
            return required.equals(current);
        }).orElse(false);

        if (!allowApply) return;

        // Any non-player living target counts as a mob for the CE reward.
        boolean targetIsMob = !(target instanceof Player);
        boolean shouldGiveMobCE = false;

        // one-shot charge first
        if (hasCharge) {
            List<MobEffectInstance> charged = InfusionUtil.readChargeEffects(stack);
            String mode = InfusionUtil.getApplyMode(stack);
            // A mode other than "self" (ignoring case), including null, sends the charge to the
            // target.
            LivingEntity receiver = "self".equalsIgnoreCase(mode) ? player : target;

            for (MobEffectInstance eff : charged) {
                // A fresh instance is built from the stored effect's type, duration and amplifier.
                receiver.addEffect(new MobEffectInstance(eff.getEffect(), eff.getDuration(), eff.getAmplifier()));

                // if this is a CE transfer effect, credit caster
                if (receiver instanceof ServerPlayer spVictim) {
                    if (receiver != player && isCeRefundEffect(eff.getEffect())) {
                        spVictim.getPersistentData().putUUID(CE_SOURCE_KEY, player.getUUID());
                    }
                }

                // mob refund on one-shot CE transfer
                if (targetIsMob && receiver == target && isCeRefundEffect(eff.getEffect())) {
                    shouldGiveMobCE = true;
                }
            }
            // The charge is cleared after all of its effects are applied, so it fires on one hit
            // only.
            InfusionUtil.clearCharge(stack);
        }

        // apply the stored (permanent) payload effects
        CompoundTag root = NbtKeys.root(stack);
        List<EffectPayload> effects = EffectPayload.readAll(root);

        // Game time taken once so lastProc and the cooldown end share the same tick.
        long now = player.level().getGameTime();
        boolean dirty = false;
        // Set from the list size, so the durability drain below still runs when every entry is
        // skipped by lookup or chance.
        boolean hadPermanentEffects = !effects.isEmpty();
        for (EffectPayload p : effects) {
            MobEffect effectType = EffectLookup.byId(p.id);
            if (effectType == null) continue;
            // Each entry lands with its own chance: 1.0 always, 0.0 never.
            if (player.level().f_46441_.m_188500_() >= p.chance) continue;

            LivingEntity receiver = "self".equalsIgnoreCase(p.applyTo) ? player : target;
            // Duration is raised to at least 1 and the level to at least 0, so a zero or negative
            // stored value still produces a valid instance.
            receiver.addEffect(new MobEffectInstance(effectType, Math.max(1, p.duration), Math.max(0, p.level)));

            if (receiver instanceof ServerPlayer spVictim) {
                if (receiver != player && isCeRefundEffect(effectType)) {
                    spVictim.getPersistentData().putUUID(CE_SOURCE_KEY, player.getUUID());
                }
            }

            // mob refund on permanent CE transfer
            if (targetIsMob && receiver == target && isCeRefundEffect(effectType)) {
                shouldGiveMobCE = true;
            }

            // Only entries with a positive cd get lastProc stamped; a cd of 0 leaves the stored
            // payload unchanged.
            if (p.cd > 0) {
                p.lastProc = now; // cooldown data only
                dirty = true;
            }
        }

        // The payload is written back under "cwe" only when some lastProc changed, which avoids
        // rewriting the tag on every hit.
        if (dirty) {
            EffectPayload.writeAll(root, effects);
            stack.getOrCreateTag().put("cwe", root);
        }

        // mob CE refund
        if (shouldGiveMobCE && player instanceof ServerPlayer sp) {
            // Skipped for non-server players even when the flag is set.
            JjkCommandBridge.addCE(sp, MOB_CE_REWARD);
            player.displayClientMessage(Component.literal("+" + MOB_CE_REWARD + " CE").withStyle(ChatFormatting.LIGHT_PURPLE), false);
        }

        // durability drain for permanent applications
        if (hadPermanentEffects) {
            // Runs after the effects, so effects still land on the hit that shatters the weapon.
            drainImbueDurability(player, stack);
        }

        // consume prime + apply per-item cooldown
        capOpt.ifPresent(cap -> {
            // The prime is consumed on every hit that reaches this point, whether or not any
            // effect actually landed.
            cap.setPrimed(false);
            cap.setPrimedWeaponUUID(null);
            cap.setCooldownEnds(now + AbilityPrimeHandlers.computeOverflowCooldownTicks(stack));
            cap.setPrimeExpiresAt(0);
        });

        player.displayClientMessage(Component.literal("Overflow applied!").withStyle(ChatFormatting.GOLD), true);
    }

    /**
     * Reference equality against the registered CE_DRAIN and CE_MANIP instances.
     */
    private static boolean isCeRefundEffect(MobEffect effect) {
        return effect == ModEffects.CE_DRAIN.get() || effect == ModEffects.CE_MANIP.get();
    }

    private static void drainImbueDurability(Player player, ItemStack stack) {
        // Called from onAttack only after the prime check, so this runs at most once per primed
        // hit.
        if (player == null || stack == null || stack.isEmpty()) return;

        // Creative players shouldn't lose gear to imbue applications.
        if (player.isCreative()) return;

        // Only drain for imbued gear that actually has permanent effects.
        if (!NbtKeys.hasPermanentEffects(stack)) return;

        // Skip unbreakable items and non-damageable items.
        if (!stack.isDamageableItem()) return;
        if (stack.getMaxDamage() <= 0) return;

        // Clear the Unbreakable flag
        CompoundTag tag = stack.getTag();
        // The Unbreakable flag is removed before damage is applied, so each imbue application
        // costs durability.
        if (tag != null && tag.getBoolean("Unbreakable")) {
            tag.remove("Unbreakable");
        }

        int maxDamage = stack.getMaxDamage();
        int currentDamage = stack.getDamageValue();
        // Drain is 10% of max durability rounded up, at least 1: max 250 gives 25, max 5 gives
        // ceil(0.5) = 1.
        int drain = Math.max(1, (int) Math.ceil(maxDamage * IMBUE_DURABILITY_DRAIN_PERCENT));

        int newDamage = currentDamage + drain;

        // Example: max 250, current damage 240, drain 25 gives 265 >= 250, so the item breaks
        // instead of going past max.
        boolean willBreak = newDamage >= maxDamage;

        if (willBreak) {
            stack.setDamageValue(maxDamage);
            player.broadcastBreakEvent(InteractionHand.MAIN_HAND);

            // Shrinking the stack removes the weapon from the main hand.
            stack.shrink(1);

            // Item break sound
            player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS, 1.0f, 1.0f);

            // Second, lower-pitched shatter sound
            player.level().playSound(null, player.blockPosition(), SoundEvents.f_144242_,
                    SoundSource.PLAYERS, 1.0f, 0.85f);

            // Send message to player about weapon breaking
            player.displayClientMessage(Component.literal("Your cursed weapon shattered!").withStyle(ChatFormatting.DARK_RED), false);
        } else {
            // Safe to apply durability
            stack.setDamageValue(newDamage);
        }

        // sync inventory changes to the client
        if (player instanceof ServerPlayer sp) {
            // Pushes the changed damage or the removed stack to the client's inventory view.
            sp.inventoryMenu.broadcastChanges();
        }
    }


}
