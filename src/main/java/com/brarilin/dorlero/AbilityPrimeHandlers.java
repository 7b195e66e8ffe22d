/*
 * Runs a server-side "overflow" ability for players. A right-click can infuse the main-hand weapon
 * from a loaded vial in the offhand, switch the weapon's apply mode, or arm ("prime") the player
 * for a limited window. A per-tick handler ends that prime and refreshes action-bar hints.
 * Per-player state (primed flag, primed weapon UUID, prime expiry and cooldown end) lives in a
 * capability attached to player entities. Weapon data such as the charge, apply mode, UUID and an
 * optional cooldown end lives in the weapon stack's NBT. Times are absolute game-time ticks
 * compared with the level's current game time, at 20 ticks per second.
 */
package com.brarilin.dorlero;

import com.brarilin.dorlero.effect.EffectPayload;
import com.brarilin.dorlero.infusion.InfusionUtil;
import com.brarilin.dorlero.util.NbtKeys;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/* ---- Data + UX + Apply + Ticking ---- */
@Mod.EventBusSubscriber(modid = DorleRo.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AbilityPrimeHandlers {

    /**
     * Fallback cooldown in ticks, used by computeOverflowCooldownTicks when the stack yields no
     * positive value; 80 ticks is 4 seconds.
     */
    private static final int DEFAULT_COOLDOWN_TICKS = 80;      // 4s
    /**
     * Length of a prime in ticks; priming at game time 1000 sets the expiry to 1100.
     */
    private static final int DEFAULT_PRIME_WINDOW = 100;       // 5s
    /**
     * Root-tag key under which ensureWeaponUUID keeps the weapon's identity, which priming records
     * in the capability as the primed weapon.
     */
    private static final String WEAPON_UUID_KEY = "cwe_weapon_uuid";
    /**
     * Hints and idle particles in onPlayerTick appear only on ticks whose game time is a multiple
     * of this, so twice per second.
     */
    private static final int TICK_HINT_INTERVAL = 10;          // action bar refresh
    private static final boolean SHOW_COOLDOWN_HINT = true;    // allow hint bar

    /**
     * Both sounds are looked up in the sound registry by play; an id that is not found plays
     * nothing.
     */
    private static final ResourceLocation SND_READY   = ResourceLocation.parse("minecraft:ui.button.click");
    private static final ResourceLocation SND_EXPIRE  = ResourceLocation.parse("minecraft:block.fire.extinguish");

    /**
     * WEAPON PERK TOGGLE
     * Players carrying the entity tag title_weapon_master
     * use the ItemStack NBT cooldown for overflow instead of the capability's.
     */
    private static final String TAG_WEAPON_MASTER = "title_weapon_master";

    /**
     * Chooses which cooldown source the priming flow reads; a null player counts as not a weapon
     * master.
     */
    private static boolean isWeaponMaster(Player p) {
        return p != null && p.m_19880_().contains(TAG_WEAPON_MASTER);
    }

    // Key for storing absolute end tick on the ItemStack root tag
    private static final String WEAPON_CD_END_KEY = "cwe_overflow_cd_end";

    /**
     * Gives 0 for an empty stack or one without a tag; 0 is never later than the current time, so
     * it reads as no cooldown.
     */
    private static long getWeaponCooldownEnds(ItemStack weapon) {
        if (weapon == null || weapon.m_41619_() || !weapon.m_41782_()) return 0L;
        return weapon.m_41783_().m_128454_(WEAPON_CD_END_KEY);
    }

    /* ---------- Capability attach ---------- */
    @SubscribeEvent
    public static void attachCaps(AttachCapabilitiesEvent<Entity> e) {
        // Only players get the prime capability, so the ifPresent lambdas below run only for
        // players that received the provider.
        if (e.getObject() instanceof Player) {
            e.addCapability(PrimeCapability.CAP_ID, new PrimeCapability.Provider());
        }
    }
    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone e) {}


    /* ===================== RIGHT-CLICK flows ===================== */
    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickItem e) {
        // Client-side events return at once, so every capability and NBT change here happens on
        // the server.
        if (e.getLevel().f_46443_) return;
        Player p = e.getEntity();

        // 1) INFUSE: Sneak + loaded vial in offhand
        if (p.m_6047_()) {
            ItemStack weapon = p.m_21205_();
            // Sneaking with nothing in the main hand always stops here with a hint, so neither
            // infusing nor the mode toggle runs.
            if (weapon.m_41619_()) {
                actionbar(p, Component.m_237113_("Hold a weapon in main hand to infuse")
                        .m_130940_(ChatFormatting.DARK_RED));
                return;
            }

            ItemStack off = p.m_21206_();
            // Infusing needs an uncharged weapon and a loaded vial. If either is missing, or the
            // vial yields no effects, control falls through to the later flows instead of
            // returning.
            if (!InfusionUtil.hasCharge(weapon) && InfusionUtil.isLoadedVial(off)) {
                // Infuse from vial in offhand
                List<MobEffectInstance> effects = InfusionUtil.readVial(off);
                if (!effects.isEmpty()) {
                    // The charge is written and the vial's name read before the vial is shrunk,
                    // because shrinking can empty the offhand stack.
                    InfusionUtil.writeCharge(weapon, effects, "vial");
                    // consume the vial
                    String nice = InfusionUtil.potionName(off);
                    off.m_41774_(1);
                    MobEffectInstance first = effects.get(0);
                    // The shown seconds come from the first effect's duration, so 1200 ticks
                    // appears as "(60s)".
                    actionbar(p, Component.m_237113_("Infused ").m_7220_(weapon.m_41786_())
                            .m_7220_(Component.m_237113_(" with ").m_130940_(ChatFormatting.GRAY))
                            .m_7220_(Component.m_237113_(nice).m_130940_(ChatFormatting.LIGHT_PURPLE))
                            .m_7220_(Component.m_237113_(" (" + (first.m_19557_()/20) + "s)").m_130940_(ChatFormatting.AQUA)));
                    // Cancelling stops the offhand vial's own right-click use from also running.
                    e.setCanceled(true);
                    return;
                }
            }
        }

        // 2) TOGGLE APPLY MODE: Sneak + offhand empty while holding a charged weapon
        if (p.m_6047_() && p.m_21206_().m_41619_()) {
            ItemStack weapon = p.m_21205_();
            if (weapon.m_41619_()) {
                actionbar(p, Component.m_237113_("Hold your weapon in main hand to toggle")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return;
            }
            // Only a charged weapon can switch mode; the event is cancelled here too, so the click
            // does nothing else.
            if (!InfusionUtil.hasCharge(weapon)) {
                actionbar(p, Component.m_237113_("Infuse a HIGH vial first")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                e.setCanceled(true);
                return;
            }

            // The returned string picks the label: "self" in any letter case shows Self, and every
            // other value shows Target.
            String next = InfusionUtil.toggleApplyMode(weapon); // persistent Apply Mode: SELF/TARGET
            actionbar(p, Component.m_237113_("Overflow Apply: " + ("self".equalsIgnoreCase(next) ? "Self" : "Target"))
                    .m_130940_(ChatFormatting.AQUA));
            e.setCanceled(true);
            return;
        }

        // 3) Preview hint
        ItemStack weapon = p.m_21205_();
        ItemStack off = p.m_21206_();
        // Reached when not sneaking, or when sneaking with an offhand item that did not infuse. An
        // uncharged weapon with a potion-capable offhand gets a hint, and the event stays
        // uncancelled.
        if (!InfusionUtil.hasCharge(weapon) && InfusionUtil.canInfuseFromPotion(off)) {
            actionbar(p, Component.m_237113_("Sneak + Right-Click to infuse")
                    .m_130940_(ChatFormatting.DARK_AQUA));
            return;
        }

        ItemStack mainHand = p.m_21205_();
        // Priming needs effect data in one of the layouts that weaponHasEffects accepts; otherwise
        // the click is left alone.
        if (!weaponHasEffects(mainHand)) return;

        p.getCapability(PrimeCapability.PRIME_CAP).ifPresent(cap -> {
            final long now = p.m_9236_().m_46467_();

            // Weapon Master => read cooldown from ItemStack NBT; else from capability
            final long cdEnds = isWeaponMaster(p)
                    ? getWeaponCooldownEnds(mainHand)
                    : cap.cooldownEnds();

            // For example, a cooldown ending at 1030 with now at 1000 leaves 30 ticks, shown as
            // "1.5s"; the prime state is not changed while cooling down.
            if (now < cdEnds) {
                long left = cdEnds - now;
                actionbar(p, Component.m_237113_("Overflow cooldown: " + (left / 20.0) + "s")
                        .m_130940_(ChatFormatting.RED));
                return;
            }

            if (p.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123810_,
                        p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 8, 0.2, 0.3, 0.2, 0.02);
            }

            // Prime is a *buff*, not a constraint:
            final UUID wId = ensureWeaponUUID(mainHand); // stamp or fetch
            // Arming overwrites any earlier prime, so a second click restarts the window and binds
            // it to the current weapon's UUID.
            cap.setPrimed(true);
            cap.setPrimedWeaponUUID(wId);
            cap.setPrimeExpiresAt(now + DEFAULT_PRIME_WINDOW);

            play(p, SND_READY, 0.6f, 1.2f);
            actionbar(p, Component.m_237113_("Overflow armed \u2014 next hit applies effects")
                    .m_130940_(ChatFormatting.AQUA));
        });
    }

    /**
     * Whole seconds by integer division: 59 ticks gives "2s", and 0 ticks is raised to 1 but still
     * gives "0s".
     */
    private static String formatDuration(int ticks) {
        int s = Math.max(1, ticks) / 20;
        return s + "s";
    }

    // Vial cooldown: prefer explicit NBT if present, else pull from loaded effects,
    // else fall back to DEFAULT_COOLDOWN_TICKS.
    public static int computeOverflowCooldownTicks(ItemStack stack) {
        // Null or empty stacks get the default without any NBT being read.
        if (stack == null || stack.m_41619_()) return DEFAULT_COOLDOWN_TICKS;

        // If someone explicitly wrote a cooldown, honor it
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // A missing key reads as 0 and fails the positive check, so only a positive
            // cwe_overflow_cd takes priority over the payload values.
            int override = tag.m_128451_("cwe_overflow_cd");
            if (override > 0) return override;
        }

        // Otherwise derive from loaded effects payload using EffectPayload.readAll
        int max = 0;
        // Any failure while reading payloads returns the default instead of passing the exception
        // to the caller.
        try {
            CompoundTag root = NbtKeys.root(stack);
            List<EffectPayload> effects = EffectPayload.readAll(root);
            // The longest cooldown among the payloads wins; cd values 40 and 120 give 120.
            for (EffectPayload p : effects) max = Math.max(max, p.cd);
        } catch (Throwable ignored) {
            return DEFAULT_COOLDOWN_TICKS;
        }

        // With no payloads, or only payloads whose cd is 0 or less, the result is 80.
        return max > 0 ? max : DEFAULT_COOLDOWN_TICKS;
    }


    /* ===================== PRIME tick ===================== */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at the END phase and only on the server.
        if (e.phase != TickEvent.Phase.END || e.player.m_9236_().f_46443_) return;
        Player p = e.player;

        p.getCapability(PrimeCapability.PRIME_CAP).ifPresent(cap -> {
            // Skips players who are neither primed nor cooling down; a cooldown end equal to now
            // counts as finished.
            if (!cap.primed() && cap.cooldownEnds() <= p.m_9236_().m_46467_()) return;

            final long now = p.m_9236_().m_46467_();
            final long expires = cap.primeExpiresAt();

            if (cap.primed()) {
                // An expiry of 0 means none is set, so a primed flag with expiry 0 never times out
                // here. On expiry all three prime fields are cleared together, so no stale weapon
                // UUID remains.
                if (expires > 0 && now >= expires) {
                    cap.setPrimed(false);
                    cap.setPrimedWeaponUUID(null);
                    cap.setPrimeExpiresAt(0L);
                    play(p, SND_EXPIRE, 0.5f, 1.4f);
                    actionbar(p, Component.m_237113_("Overflow faded").m_130940_(ChatFormatting.GRAY));
                } else if (expires > 0 && (now % TICK_HINT_INTERVAL == 0L)) {
                    // Expiry at 1100 with now at 1050 shows "Overflow: 2.5s"; Math.max keeps the
                    // text from going negative.
                    double sec = (expires - now) / 20.0;
                    actionbar(p, Component.m_237113_(String.format("Overflow: %.1fs", Math.max(0, sec)))
                            .m_130940_(ChatFormatting.AQUA));
                }
            } else if (SHOW_COOLDOWN_HINT && cap.cooldownEnds() > now && (now % TICK_HINT_INTERVAL == 0L)) {
                // This hint reads the capability's cooldown end rather than the weapon's NBT
                // value, and it shows only while the player is not primed.
                double sec = (cap.cooldownEnds() - now) / 20.0;
                actionbar(p, Component.m_237113_(String.format("Cooldown: %.1fs", Math.max(0, sec)))
                        .m_130940_(ChatFormatting.DARK_GRAY));
            }

            // primed() is checked again because the expiry branch above may have just cleared it,
            // and then no particles appear.
            if (cap.primed() && now % TICK_HINT_INTERVAL == 0 && p.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123809_,
                        p.m_20185_(), p.m_20186_() + 1.2, p.m_20189_(), 4, 0.15, 0.2, 0.15, 0.0);
            }
        });
    }

    /* ===================== Utils ===================== */
    private static boolean weaponHasEffects(ItemStack stack) {
        if (stack.m_41619_()) return false;

        // Our overflow charge key (10 = compound tag)
        if (stack.m_41782_() && stack.m_41783_().m_128425_("cwe_overflow_charge", 10)) return true;

        // cwe_overflow_charge is checked only when a tag exists; a stack without a tag returns
        // false here.
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return false;

        // Other spots where effects may be stored (9 = list tag, 10 = compound tag)
        if (tag.m_128425_("cwe_effects", 9)) return true;
        if (tag.m_128425_("cwe", 10) && tag.m_128469_("cwe").m_128425_("effects", 9)) return true;
        if (tag.m_128425_("dorlero", 10) && tag.m_128469_("dorlero").m_128425_("effects", 9)) return true;
        // Unlike the earlier list checks, this one also needs at least one compound entry in the
        // top-level "effects" list.
        if (tag.m_128425_("effects", 9) && tag.m_128437_("effects", 10).size() > 0) return true;

        return false;
    }

    /**
     * Stamp or fetch a persistent UUID for the weapon ItemStack.
     */
    private static UUID ensureWeaponUUID(ItemStack stack) {
        // The tag is created when absent, so the UUID written here stays on the stack and later
        // calls return the same value.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128403_(WEAPON_UUID_KEY)) return tag.m_128342_(WEAPON_UUID_KEY);
        UUID id = UUID.randomUUID();
        tag.m_128362_(WEAPON_UUID_KEY, id);
        return id;
    }

    private static void play(Player p, ResourceLocation id, float vol, float pitch) {
        SoundEvent se = ForgeRegistries.SOUND_EVENTS.getValue(id);
        if (se != null) p.m_9236_().m_5594_(null, p.m_20183_(), se, SoundSource.PLAYERS, vol, pitch);
    }
    private static void actionbar(Player p, Component msg) {
        // overlay = true shows the message on the action bar
        p.m_5661_(msg, true);
    }
}
