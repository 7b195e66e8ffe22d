/*
 * Runs a PvP down-and-loot flow that is driven by the region policy from NoLootRegionData. When a
 * player takes lethal damage from another player in a loot-enabled region, the damage is canceled.
 * The victim's inventory is moved into a LootSession, a gravestone is placed, and the victim
 * becomes a ghost for 15 seconds while the killer can open the loot. Sessions are indexed both by
 * victim and by killer. onServerTick expires them and drives ally revive channels, while escorts
 * and revives pause the expiry through EXPIRY_OVERRIDE and ESCORT_PAUSED_REMAINING, which
 * getEffectiveExpiryTick combines. Every ending goes through finalizeSession, which restores the
 * victim, returns or drops the stored items, awards the head by policy and reason, and removes the
 * gravestone.
 */
package com.brarilin.dorlero.loot;

import com.brarilin.dorlero.bridge.BountyApiBridge;
import com.brarilin.dorlero.capture.CaptureEscortManager;
import com.brarilin.dorlero.gui.LootContainerMenu;
import com.brarilin.dorlero.lives.LifeSystemData;
import com.brarilin.dorlero.registry.ModBlocks;
import com.brarilin.apyik.dorlero.loot.LootSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registered statically on the Forge event bus, so every handler is a static method and all
 * session state lives in the static maps of this class. Nothing in this class writes that state to
 * disk, so sessions exist only while the server process runs.
 */
@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LootSessionManager {

    /* =========================
       Session store (and indexes)
       ========================= */
    private static final Map<UUID, LootSession> byVictim = new HashMap<>();
    /**
     * Both maps point at the same LootSession objects: a session is put into both when it is
     * created and removed from both in finalizeSession. A killer has one entry here, so a second
     * kill by the same killer replaces the first session in byKiller while the first stays in
     * byVictim. For that reason finalizeSession removes from this map only when the key still maps
     * to the session being closed.
     */
    private static final Map<UUID, LootSession> byKiller = new HashMap<>();

    /* =========================
       CONFIG + NBT FLAGS
       ========================= */
    private static final String GHOST_TEAM_ID = "al_ghost";
    /**
     * Boolean in the victim's persistent NBT that makes BountyApiBridge.onElimination fire once.
     * startGhostSessionNow sets it, and finalizeSession (victim online) or onLogin (no session)
     * clears it.
     */
    private static final String ELIM_FLAG = "cd_bounty_elim_fired";
    /**
     * Compared for exact equality with the current tick, so it only blocks a second head within
     * the same tick; any later award overwrites it.
     */
    private static final String HEAD_GUARD_TICK = "cd_bounty_head_tick";   // last server tick we awarded a head
    /**
     * At 20 ticks per second this is 10 seconds, which matches the "(10s)" shown to the reviver in
     * tryStartRevive.
     */
    private static final int REVIVE_DURATION_TICKS = 200;
    /**
     * Used both as a plain distance from the revive anchor and, squared to 6.25, against the
     * squared distance between reviver and victim.
     */
    private static final double REVIVE_RADIUS = 2.5;
    private static final boolean REVIVE_GRANTS_HEAD = false;

    /* =========================
       REVIVE STATE
       ========================= */
    private enum EndReason { EXPIRE, ALLY_REVIVE }

    /**
     * One in-progress revive, stored in ACTIVE_REVIVES under victimId. It records where and when
     * the revive started and how much ghost time was left, so that a canceled revive can put the
     * victim's timer back where it was.
     */
    private static final class ReviveChannel {
        final UUID victimId;
        final UUID reviverId;
        final long startedTick;
        final long requiredTicks;
        final ResourceKey<Level> anchorDim;
        final BlockPos anchor;
        /**
         * Set once, when the channel is made: this is the escort-paused amount if one is stored,
         * otherwise the effective expiry minus the start tick, floored at zero.
         */
        final long pausedGhostRemaining; // ticks remaining to pause/resume correctly

        ReviveChannel(UUID v, UUID r, long start, long req, ResourceKey<Level> dim, BlockPos pos, long remaining) {
            this.victimId = v;
            this.reviverId = r;
            this.startedTick = start;
            this.requiredTicks = req;
            this.anchorDim = dim;
            this.anchor = pos.m_7949_();
            this.pausedGhostRemaining = remaining;
        }
    }

    /**
     * While a victim has an entry here, getEffectiveExpiryTick returns Long.MAX_VALUE and
     * onServerTick skips that session's expiry check, so the ghost timer is frozen for the length
     * of the revive.
     */
    private static final Map<UUID, ReviveChannel> ACTIVE_REVIVES = new HashMap<>();
    /**
     * Reverse index from reviver to victim. It keeps each reviver to one channel and lets the
     * reviver's hurt and logout events find the channel. Every removal from ACTIVE_REVIVES in this
     * class also removes the matching entry here.
     */
    private static final Map<UUID, UUID> REVIVER_TO_VICTIM = new HashMap<>();
    /**
     * Absolute expiry tick per victim that replaces the session's own expiresAtServerTick;
     * Long.MAX_VALUE stands for a paused timer. It is written when a revive is canceled or an
     * escort pauses or resumes, and removed on a successful revive and in finalizeSession.
     */
    private static final Map<UUID, Long> EXPIRY_OVERRIDE = new HashMap<>();

    /* =========================
       Debounce
       ========================= */
    private static final Map<UUID, Long> lastOpenAttemptTick = new HashMap<>();

    /**
     * Effect IDs in the jujutsucraft namespace. Each is resolved through the Forge registry only
     * when it is first used, and every caller checks the result for null before applying, testing
     * or removing the effect.
     */
    private static final ResourceLocation EFFECT_CD_TIME =
            new ResourceLocation("jujutsucraft", "cooldown_time");
    private static final ResourceLocation EFFECT_CD_COMBAT =
            new ResourceLocation("jujutsucraft", "cooldown_time_combat");
    private static final ResourceLocation EFFECT_UNSTABLE =
            new ResourceLocation("jujutsucraft", "unstable");
    private static final ResourceLocation EFFECT_JACKPOT =
            new ResourceLocation("jujutsucraft", "jackpot");
    private static final ResourceLocation EFFECT_COMEDIAN =
            new ResourceLocation("jujutsucraft", "comedian");

    /**
     * computeIfAbsent records nothing when the lookup yields null, so an unresolved ID is looked
     * up again on every call instead of being cached.
     */
    private static final Map<ResourceLocation, MobEffect> EFFECT_CACHE = new HashMap<>();

    private static MobEffect effect(ResourceLocation id) {
        return EFFECT_CACHE.computeIfAbsent(id, k ->
                ForgeRegistries.MOB_EFFECTS.getValue(k));
    }

    /**
     * False when the effect cannot be resolved, so a missing effect never blocks the flow.
     */
    private static boolean hasEffect(ServerPlayer p, ResourceLocation id) {
        var ef = effect(id);
        return ef != null && p.m_21023_(ef);
    }

    /**
     * Reads the policy at the player's current dimension and position, not at any session
     * position. FULL and LOOT_ONLY count as loot-enabled.
     */
    private static boolean isLootEnabledAt(ServerPlayer p) {
        LootPolicy policy = NoLootRegionData.get(p.f_8924_).policyAt(p.m_9236_().m_46472_(), p.m_20183_());
        return policy == LootPolicy.FULL || policy == LootPolicy.LOOT_ONLY;
    }

    /**
     * VANILLA and HEAD_ONLY count here. onLethalPvpDamage tests this first, so in a HEAD_ONLY
     * region lethal damage is not intercepted and the death reaches onDeath, which awards the head
     * directly.
     */
    private static boolean isVanillaAt(ServerPlayer p) {
        LootPolicy policy = NoLootRegionData.get(p.f_8924_).policyAt(p.m_9236_().m_46472_(), p.m_20183_());
        return policy == LootPolicy.VANILLA || policy == LootPolicy.HEAD_ONLY;
    }

    /**
     * Finds the player credited for a damage source, trying in order: the m_7639_ entity itself, a
     * projectile direct entity's owner, an ownable attacker's owner, and an ownable direct
     * entity's owner. The first match wins; null means the damage is not treated as PvP anywhere
     * in this class.
     */
    @Nullable
    private static ServerPlayer attackingPlayer(DamageSource src) {
        Entity attacker = src.m_7639_();

        if (attacker instanceof ServerPlayer sp) return sp;

        Entity direct = src.m_7640_();
        if (direct instanceof Projectile proj && proj.m_19749_() instanceof ServerPlayer sp) return sp;

        if (attacker instanceof OwnableEntity ownable
                && ownable.m_269323_() instanceof ServerPlayer sp) return sp;

        if (direct instanceof OwnableEntity ownableDirect
                && ownableDirect.m_269323_() instanceof ServerPlayer sp) return sp;

        return null;
    }

    /**
     * True only when the stored tick equals nowTick exactly. A missing key fails the check unless
     * nowTick is 0.
     */
    private static boolean headAlreadyGivenThisTick(ServerPlayer victim, long nowTick) {
        return victim.getPersistentData().m_128454_(HEAD_GUARD_TICK) == nowTick;
    }

    private static void markHeadGivenThisTick(ServerPlayer victim, long nowTick) {
        victim.getPersistentData().m_128356_(HEAD_GUARD_TICK, nowTick);
    }

    private LootSessionManager() {}

    /* ============================================================
       Intercept lethal player-vs-player before vanilla handling
       ============================================================ */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLethalPvpDamage(LivingDamageEvent e) {
        // Runs at HIGHEST priority so that it can cancel lethal PvP damage before lower-priority
        // listeners see it, replacing the death with a ghost session.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;

        // Owned entities and projectiles count through attackingPlayer, so a pet or an arrow of
        // another player also starts the flow.
        ServerPlayer killer = attackingPlayer(e.getSource());
        if (killer == null) return;

        // ignore self-damage / owner self-damage
        if (killer.m_20148_().equals(victim.m_20148_())) return;

        // vanilla region should also bypass this flow
        if (isVanillaAt(victim)) return;

        // Only loot-enabled regions should start this flow.
        if (!isLootEnabledAt(victim)) return;

        // Lethal means health minus the amount is at most zero. Example: health 6 and amount 8
        // gives -2 and the flow continues; health 6 and amount 5 gives 1 and the method returns. A
        // result of exactly 0 counts as lethal.
        float wouldBe = victim.m_21223_() - e.getAmount();
        if (wouldBe > 0) return;               // not lethal

        // A victim holding the comedian effect is not intercepted: the damage goes through, and if
        // it kills, onDeath handles the death.
        if (hasEffect(victim, EFFECT_COMEDIAN)) return;

        // Cancel the real death and start loot session immediately.
        e.setCanceled(true);
        // The damage is canceled before the session starts, so the victim keeps their current
        // health until startGhostSessionNow sets it. startGhostSessionNow re-checks the region
        // itself and returns without a session if it is not loot-enabled.
        startGhostSessionNow(victim, killer);
    }

    /* ============================================================
       Gravestone
       ============================================================ */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent e) {
        // Handles real player deaths credited to another player, such as kills that
        // onLethalPvpDamage let through. The region policy at the death position decides whether
        // to give a head only or to build a session with a gravestone.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;

        ServerPlayer killer = attackingPlayer(e.getSource());
        if (killer == null) return;
        if (killer.m_20148_().equals(victim.m_20148_())) return;

        MinecraftServer server = victim.f_8924_;

        // Region decides everything for this death.
        LootPolicy policy = NoLootRegionData.get(server).policyAt(victim.m_9236_().m_46472_(), victim.m_20183_());

        // VANILLA => let Minecraft/another mod handle it; do not intercept.
        if (policy == LootPolicy.VANILLA) return;

        // Example: FULL enables both loot and head, LOOT_ONLY enables loot only, and HEAD_ONLY
        // enables the head only.
        boolean lootEnabled = (policy == LootPolicy.FULL || policy == LootPolicy.LOOT_ONLY);
        boolean headEnabled = (policy == LootPolicy.FULL || policy == LootPolicy.HEAD_ONLY);

        // Non loot-enabled here:
        if (!lootEnabled) {
            // For HEAD_ONLY, we need to grant a head on THIS lethal death (since no loot session will exist).
            if (headEnabled) {
                // No session will exist for this death, so the head has to be given now;
                // giveHeadImmediate still refuses a second head for this victim within the same
                // tick.
                giveHeadImmediate(killer, victim);
            }
            return; // do NOT create loot session / ghost flow
        }

        // If this victim already has a session, close it first (awards head if enabled).
        LootSession existing = byVictim.remove(victim.m_20148_());
        // A leftover session for this victim is closed as EXPIRE before the new one is built from
        // the inventory. That can give the previous killer a head and merge the old stored items
        // back into the victim's inventory first.
        if (existing != null) {
            byKiller.remove(existing.killerId());
            finalizeSession(server, existing, EndReason.EXPIRE);
        }

        // isPvP looks only at the source's m_7639_ entity, unlike attackingPlayer. With the
        // keepInventory rule on, a kill credited only through a projectile's direct entity or an
        // owned entity therefore gets no session, while a direct player kill does.
        boolean keepInv = victim.m_9236_().m_46469_().m_46207_(GameRules.f_46133_);
        boolean isPvP = e.getSource().m_7639_() instanceof ServerPlayer;
        if (keepInv && !isPvP) {
            return; // keepInventory without a player attacker: no loot session
        }

        // Start session
        long nowTick = server.m_129921_();
        // 300 ticks at 20 per second is the 15 seconds named in the killer's message, the same as
        // DURATION_TICKS in startGhostSessionNow.
        long duration = 300L; // 15s in ticks
        // Unlike startGhostSessionNow, no respawn location is set here. onRespawn or
        // finalizeSession fills it in later.
        LootSession s = new LootSession(
                victim.m_150109_(),
                victim.m_36316_(),
                killer.m_20148_(),
                victim.m_9236_().m_46472_(),
                victim.m_20183_(),
                nowTick + duration
        );

        // Clear victim inventory & store references
        victim.m_150109_().m_6211_();
        // Registered under both players before the gravestone is placed, so that onDrops, which
        // checks byVictim, finds the session.
        byVictim.put(victim.m_20148_(), s);
        byKiller.put(killer.m_20148_(), s);

        // Place a solid base + gravestone ON TOP (and never inside)
        ServerLevel level = server.m_129880_(s.dimension());
        if (level != null) {
            // When no spot is found the session has no gravestone; openLootAt then falls back to a
            // distance check against the death position.
            BlockPos place = findPlacementSpot(level, s.pos());
            if (place != null) {
                // Clear nearby chests and make sure there is a block below the spot
                nukeLootBlocksAround(level, place);
                level.m_7731_(place, ModBlocks.GRAVESTONE.get().m_49966_(), 3);
                s.setGravestonePos(place);
            }
        }

        // Friendly start message (actionbar)
        killer.m_5661_(Component.m_237113_("You can loot " + s.victimName() + " for 15s at the gravestone."), true);

        // Keep victim dead
        victim.m_21153_(0f);
        victim.m_7583_();
    }

    /* ============================================================
       Open loot by interacting with gravestone
       ============================================================ */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        // Only a player who is a killer in byKiller and clicks exactly the gravestone block opens
        // the loot menu. Canceling the event keeps the click from also acting on the block.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        LootSession s = byKiller.get(sp.m_20148_());
        if (s == null) return;

        if (s.gravestonePos() != null && e.getPos().equals(s.gravestonePos())) {
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                    (windowId, inv, p) -> new LootContainerMenu(windowId, inv, s),
                    Component.m_237113_("Loot " + s.victimName())),
                    buf -> buf.m_130070_(s.victimName()));
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onShiftRightClickGhost(PlayerInteractEvent.EntityInteract e) {
        // Runs at LOWEST priority, after other listeners. It needs a sneaking player using the
        // main hand on the server side, and a target that has a session in byVictim.
        if (!(e.getEntity() instanceof ServerPlayer actor)) return;
        if (!(e.getTarget() instanceof ServerPlayer victim)) return;

        if (e.getHand() != InteractionHand.MAIN_HAND) return;
        if (actor.m_9236_().f_46443_) return;
        if (!actor.m_6144_()) return;

        LootSession s = byVictim.get(victim.m_20148_());
        if (s == null) return;

        long nowTick = actor.f_8924_.m_129921_();

        // A held capture tether takes precedence over revive. The item is used up only when
        // CaptureEscortManager.startEscort reports success; otherwise the same click goes on to
        // try a revive.
        if (hasCaptureItem(actor)) {
            boolean started = CaptureEscortManager.startEscort(actor, victim);
            if (started) {
                consumeCaptureItem(actor);
                e.setCanceled(true);
                return;
            }
            // Escort could not start: do not consume item, keep default flow.
        }

        // tryStartRevive also returns true when it refuses with a message, so the interaction is
        // canceled in those cases too.
        if (tryStartRevive(actor, victim, nowTick)) {
            e.setCanceled(true);
        }
    }

    /**
     * Any item right-click by a player lets tryOpen check for a session; players without a session
     * in byKiller return at once.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        tryOpen(sp, sp.f_8924_.m_129921_());
    }

    /**
     * Opens the loot menu for a killer who is in the session's dimension and passes the 5.0 check
     * against the death position s.pos(), not the gravestone.
     */
    private static void tryOpen(ServerPlayer killer, long nowTick) {
        LootSession s = byKiller.get(killer.m_20148_());
        if (s == null) return;

        if (!killer.m_9236_().m_46472_().equals(s.dimension())) return;

        // Debounce of 5 ticks per killer. Example: last attempt at 100, a call at 103 (3 < 5) is
        // ignored, and a call at 105 proceeds. The tick is stored before the range check, so an
        // attempt from too far away still starts a new window.
        Long last = lastOpenAttemptTick.get(killer.m_20148_());
        if (last != null && (nowTick - last) < 5L) return;
        lastOpenAttemptTick.put(killer.m_20148_(), nowTick);

        if (!killer.m_20183_().m_123314_(s.pos(), 5.0)) return;

        NetworkHooks.openScreen(killer, new SimpleMenuProvider(
                (windowId, inv, p) -> new LootContainerMenu(windowId, inv, s),
                Component.m_237113_("Loot " + s.victimName())),
                buf -> buf.m_130070_(s.victimName()));
    }

    /**
     * Entry point for callers that know which block was clicked; the result is true only when the
     * menu was opened. With a gravestone the clicked position must pass the 1.5 check against it;
     * without one, the killer's own position must pass the 5.0 check against the death position.
     */
    public static boolean openLootAt(ServerPlayer killer, BlockPos clicked) {
        LootSession s = byKiller.get(killer.m_20148_());
        if (s == null) return false;
        if (!killer.m_9236_().m_46472_().equals(s.dimension())) return false;

        // If gravestone exists, require clicking THAT gravestone block (not just anywhere near)
        if (s.gravestonePos() != null) {
            if (!s.gravestonePos().m_123314_(clicked, 1.5)) return false;
        } else {
            // fallback: require still near session pos
            if (!killer.m_20183_().m_123314_(s.pos(), 5.0)) return false;
        }

        NetworkHooks.openScreen(killer, new SimpleMenuProvider(
                (windowId, inv, p) -> new LootContainerMenu(windowId, inv, s),
                Component.m_237113_("Loot " + s.victimName())),
                buf -> buf.m_130070_(s.victimName()));

        return true;
    }

    /**
     * Writes the slots of the opened container back into the session's container when they are
     * different objects. Only the overlapping slot count is copied: with 41 session slots and 27
     * opened slots, slots 0 to 26 are overwritten and the rest stay as they were.
     */
    public static void finishOpen(ServerPlayer killer, SimpleContainer openedContainer) {
        LootSession s = byKiller.get(killer.m_20148_());
        if (s == null) return;

        if (openedContainer != s.container()) {
            for (int i = 0; i < Math.min(s.container().m_6643_(), openedContainer.m_6643_()); i++) {
                s.container().m_6836_(i, openedContainer.m_8020_(i));
            }
        }
    }

    /* ============================================================
       Drops / respawn / time-based ownership
       ============================================================ */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent e) {
        // A victim with a session has the drop list emptied, because the items are held in the
        // session container and would otherwise exist twice.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;
        if (byVictim.containsKey(victim.m_20148_())) {
            e.getDrops().clear();
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // Gives a session created by onDeath the missing respawn location, taken from where the
        // player is at this event. It then applies the ghost state once and moves the player onto
        // the gravestone: +0.5 centers the player on the block and +1.05 puts them just above it.
        // markGhostApplied stops later respawns from reapplying.
        if (!(e.getEntity() instanceof ServerPlayer victim)) return;

        LootSession s = byVictim.get(victim.m_20148_());
        if (s == null) return;

        if (s.respawnDimension() == null || s.respawnPos() == null) {
            // fallback safety (should rarely happen)
            s.setRespawnLocation(victim.m_9236_().m_46472_(), victim.m_20183_());
        }

        if (!s.isGhostApplied()) {
            applyGhostState(victim, s);
            var deathLevel = victim.f_8924_.m_129880_(s.dimension());
            if (deathLevel != null) {
                var base = (s.gravestonePos() != null) ? s.gravestonePos() : s.pos();
                victim.m_8999_(deathLevel, base.m_123341_() + 0.5, base.m_123342_() + 1.05, base.m_123343_() + 0.5, victim.m_146908_(), victim.m_146909_());
            }
            s.markGhostApplied();
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // On login without a session, all ghost state is removed. With a session still inside its
        // effective expiry, ghost state is reapplied only if it was never applied; with the expiry
        // already passed, the session is finalized as EXPIRE at once.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        LootSession s = byVictim.get(sp.m_20148_());
        if (s == null) {
            // Without a session, ghost effects, invulnerability and the ghost team are stripped.
            // No earlier team is known, so none is restored. The elimination flag is cleared too,
            // as a session that ended while the player was offline could not clear it.
            clearGhostState(sp, null);
            sp.getPersistentData().m_128473_(ELIM_FLAG);
            return;
        }

        // A paused timer (Long.MAX_VALUE from a revive or an escort) always counts as still inside
        // the expiry here.
        long nowTick = sp.f_8924_.m_129921_();
        long effective = getEffectiveExpiryTick(s.victimId(), s);
        if (nowTick < effective) {
            if (!s.isGhostApplied()) {
                applyGhostState(sp, s);

                var deathLevel = sp.f_8924_.m_129880_(s.dimension());
                if (deathLevel != null) {
                    var base = (s.gravestonePos() != null) ? s.gravestonePos() : s.pos();
                    // teleport to gravestone top (or death pos if no gravestone)
                    sp.m_8999_(deathLevel, base.m_123341_() + 0.5, base.m_123342_() + 1.05, base.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());
                }

                s.markGhostApplied();
            }
        } else {
            finalizeSession(sp.f_8924_, s, EndReason.EXPIRE);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent e) {
        // A ghost cannot pick up items while the effective expiry is still ahead; the check uses
        // the same pause rules as expiry.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        LootSession s = byVictim.get(sp.m_20148_());
        if (s == null) return;

        long nowTick = sp.f_8924_.m_129921_();
        if (nowTick < getEffectiveExpiryTick(s.victimId(), s)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent e) {
        // Every hurt event on a player with a session is canceled, regardless of expiry or pause,
        // which keeps ghosts from taking damage.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (byVictim.containsKey(sp.m_20148_())) {
            e.setCanceled(true);
        }
    }

    /* ============================================================
       Server tick heartbeat
       ============================================================ */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Handles only the END phase, so each step below runs once per server tick.
        if (e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = e.getServer();
        long nowTick = server.m_129921_();

        // Killer hint
        for (LootSession s : new ArrayList<>(byKiller.values())) {
            // Lets the killer know about the loot: the hint is sent on ticks divisible by 20 (once
            // a second) while the killer passes the 14.0 check against the death position in the
            // session dimension.
            ServerLevel lvl = server.m_129880_(s.dimension());
            if (lvl == null) continue;

            ServerPlayer killer = server.m_6846_().m_11259_(s.killerId());
            if (killer == null) continue;
            if (!killer.m_9236_().m_46472_().equals(s.dimension())) continue;

            if (killer.m_20183_().m_123314_(s.pos(), 14.0) && (nowTick % 20L == 0)) {
                killer.m_5661_(Component.m_237113_("Right-click here to loot " + s.victimName()), true);
            }
        }

        // ghost warnings
        for (LootSession s : new ArrayList<>(byVictim.values())) {
            // Iterates over a copy because finalizeSession removes entries from byVictim, and
            // removing during a loop over the live map would throw
            // ConcurrentModificationException.
            UUID vid = s.victimId();
            if (vid != null && ACTIVE_REVIVES.containsKey(vid)) continue; // paused during revive

            long effective = getEffectiveExpiryTick(vid, s);
            // Expiry and finalization happen even when the victim is offline; finalizeSession then
            // drops the stored items at the death position.
            if (nowTick >= effective) {
                finalizeSession(server, s, EndReason.EXPIRE);
                continue;
            }

            ServerPlayer victim = (vid != null) ? server.m_6846_().m_11259_(vid) : null;
            if (victim == null || !victim.m_6084_()) continue;

            // Whole seconds, rounded down. Example: 139 ticks left gives 139 / 20 = 6, so "6s" is
            // shown.
            long secs = Math.max(0L, (effective - nowTick) / 20L);
            victim.m_5661_(
                    Component.m_237113_("You are a ghost... " + secs + "s")
                            .m_130938_(st -> st.m_131140_(ChatFormatting.GRAY).m_131155_(true)),
                    true
            );
        }

        // tick active revives
        var success = new ArrayList<LootSession>();
        // An explicit iterator allows it.remove() during the loop. Successful revives are
        // collected and finalized afterwards, because finalizeSession also removes from
        // ACTIVE_REVIVES and would break the running iteration.
        var it = ACTIVE_REVIVES.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ReviveChannel ch = entry.getValue();

            ServerPlayer victim = server.m_6846_().m_11259_(ch.victimId);
            ServerPlayer reviver = server.m_6846_().m_11259_(ch.reviverId);
            LootSession s = byVictim.get(ch.victimId);

            // The session already ended elsewhere, so the channel is dropped without touching the
            // expiry.
            if (s == null) {
                it.remove();
                REVIVER_TO_VICTIM.remove(ch.reviverId);
                continue;
            }

            // The revive stays valid only while both players are online and pass m_6084_(), the
            // reviver keeps sneaking, both are in the anchor dimension, and the reviver passes the
            // REVIVE_RADIUS check against the anchor.
            boolean validPair =
                    reviver != null && victim != null &&
                            reviver.m_6084_() && victim.m_6084_() &&
                            reviver.m_6144_() &&
                            reviver.m_9236_().m_46472_().equals(ch.anchorDim) &&
                            victim.m_9236_().m_46472_().equals(ch.anchorDim) &&
                            reviver.m_20183_().m_123314_(ch.anchor, REVIVE_RADIUS);

            // The distance check needs validPair to be true, because the || short-circuits on an
            // invalid pair, where reviver may be null. The check compares the squared
            // reviver-victim distance with 6.25.
            if (!validPair || reviver.m_20280_(victim) > (REVIVE_RADIUS * REVIVE_RADIUS)) {
                it.remove();
                REVIVER_TO_VICTIM.remove(ch.reviverId);
                resumeGhostTimerAndNotify(server, ch, "Revive canceled.");
                continue;
            }

            // Example: started at 1000 and now 1200 gives 200 elapsed, which is at least 200, so
            // the revive succeeds. The override is removed because no saved time has to be
            // restored.
            long elapsed = nowTick - ch.startedTick;
            if (elapsed >= ch.requiredTicks) {
                it.remove();
                REVIVER_TO_VICTIM.remove(ch.reviverId);
                EXPIRY_OVERRIDE.remove(ch.victimId);
                success.add(s);
                continue;
            }

            // Progress is shown on ticks divisible by 5. Example: 50 ticks elapsed gives (200 -
            // 50) / 20.0 = 7.5, shown as "7.5s".
            if ((nowTick % 5L) == 0L) {
                double remain = (ch.requiredTicks - elapsed) / 20.0;
                reviver.m_5661_(Component.m_237113_(String.format("Reviving %s… %.1fs", s.victimName(), remain)), true);
                victim.m_5661_(Component.m_237113_(String.format("Being revived… %.1fs", remain)), true);
            }
        }

        // Finalized as ALLY_REVIVE, which leaves the victim where they stand and awards no head.
        for (LootSession s : success) {
            finalizeSession(server, s, EndReason.ALLY_REVIVE);
        }
    }

    /* ============================================================
       Finalization
       ============================================================ */
    private static void finalizeSession(MinecraftServer server, LootSession s, EndReason reason) {
        // cancel any active revive
        UUID vid = s.victimId();

        // An active revive is torn down first, so no channel, reviver link, override or escort
        // pause outlives the session.
        ReviveChannel ch = (vid != null) ? ACTIVE_REVIVES.remove(vid) : null;
        // An active channel still held by the session is removed along with its reviver link;
        // HashMap accepts the null key in the removals that follow.
        if (ch != null) {
            REVIVER_TO_VICTIM.remove(ch.reviverId);
        }
        EXPIRY_OVERRIDE.remove(vid);
        ESCORT_PAUSED_REMAINING.remove(vid);

        // A null handle, whether from an offline victim or a missing id, takes the branch that
        // drops the items in the world.
        ServerPlayer victim = (vid != null) ? server.m_6846_().m_11259_(vid) : null;

        if (victim != null) {
            // (1) ENSURE RESPAWN LOCATION IS A BED IF NEEDED
            if (reason == EndReason.EXPIRE && (s.respawnDimension() == null || s.respawnPos() == null)) {
                BlockPos bed = victim.m_8961_();
                ResourceKey<Level> bedDim = victim.m_8963_();

                if (bed != null && bedDim != null) {
                    s.setRespawnLocation(bedDim, bed);
                } else {
                    // no bed: choose overworld spawn (safe default)
                    ServerLevel ow = server.m_129783_();
                    s.setRespawnLocation(Level.f_46428_, ow.m_220360_());
                }
            }

            // (2) RESTORE VICTIM IMMEDIATELY
            reviveVictim(victim, s);

            // refresh handle after respawn
            victim = (vid != null) ? server.m_6846_().m_11259_(vid) : null;

            // (3) SEND BACK TO RESPAWN POINT (routed bed or spawn)
            if (victim != null && reason == EndReason.EXPIRE) {
                // Only EXPIRE sends the victim to the respawn point, at +0.5 centering and +0.10
                // height. An ally revive leaves them where they were revived.
                ServerLevel respawnLevel = server.m_129880_(s.respawnDimension());
                if (respawnLevel != null) {
                    BlockPos p = s.respawnPos();
                    victim.m_8999_(respawnLevel, p.m_123341_() + 0.5, p.m_123342_() + 0.10, p.m_123343_() + 0.5, victim.m_146908_(), victim.m_146909_());
                }
            }

            // For revived players, DO NOT drop the captured snapshot back in the world.
            // Merge it into the respawned player's inventory.
            if (victim != null) {
                // Each non-empty slot is offered to the victim's inventory; when m_36054_ returns
                // false, the stack goes to m_36176_ instead. Slots the killer already emptied are
                // skipped.
                for (int i = 0; i < s.container().m_6643_(); i++) {
                    ItemStack st = s.container().m_8020_(i);
                    if (st.m_41619_()) continue;

                    // Try to add back into player inventory; if still leftover, drop.
                    if (!victim.m_150109_().m_36054_(st.m_41777_())) {
                        victim.m_36176_(st.m_41777_(), false);
                    }
                }
            }
        } else {
            // victim offline or null: drop the session contents in world
            ServerLevel lvl = server.m_129880_(s.dimension());
            // An offline victim's remaining items are spawned as item entities 0.8 above the death
            // position, not at the gravestone.
            if (lvl != null) {
                for (int i = 0; i < s.container().m_6643_(); i++) {
                    ItemStack st = s.container().m_8020_(i);
                    if (!st.m_41619_()) {
                        lvl.m_7967_(new ItemEntity(
                                lvl,
                                s.pos().m_123341_() + 0.5,
                                s.pos().m_123342_() + 0.8,
                                s.pos().m_123343_() + 0.5,
                                st.m_41777_()
                        ));
                    }
                }
            }
        }

        // release killer
        ServerPlayer killer = server.m_6846_().m_11259_(s.killerId());
        // The policy is read again at the session position when the session ends, so a region
        // change during the session decides whether a head is given.
        LootPolicy policy = NoLootRegionData.get(server).policyAt(s.dimension(), s.pos());
        boolean headEnabled = (policy == LootPolicy.FULL || policy == LootPolicy.HEAD_ONLY);

        // Head rule:
        // EXPIRE => give head if enabled
        // ALLY_REVIVE => no head
        boolean grantHead = headEnabled && (reason == EndReason.EXPIRE);

        // giveHeadTo itself skips sessions whose head was already given, for example by
        // captureCompleteAndEnd.
        if (killer != null) {
            killer.m_6915_();
            if (grantHead) {
                giveHeadTo(killer, s);
            }
        } else if (grantHead && !s.isHeadGiven()) {
            // killer offline: drop head at death position
            ServerLevel lvl = server.m_129880_(s.dimension());
            // With the killer offline the head is dropped 1.0 above the death position and marked
            // as given, so no second head can follow for this session.
            if (lvl != null) {
                ItemStack head = new ItemStack(Items.f_42680_);
                head.m_41714_(Component.m_237113_(s.victimName() + "'s Head"));
                head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), s.victimProfile()));
                lvl.m_7967_(new ItemEntity(lvl, s.pos().m_123341_() + 0.5, s.pos().m_123342_() + 1.0, s.pos().m_123343_() + 0.5, head));
                s.markHeadGiven();
            }
        }

        // gravestone cleanup
        if (s.gravestonePos() != null) {
            // The block is cleared only if it is still the gravestone, so a different block placed
            // there since is left alone.
            ServerLevel lvl = server.m_129880_(s.dimension());
            if (lvl != null && lvl.m_8055_(s.gravestonePos()).m_60713_(ModBlocks.GRAVESTONE.get())) {
                lvl.m_7731_(s.gravestonePos(), Blocks.f_50016_.m_49966_(), 3);
            }
            s.setGravestonePos(null);
        }

        // cleanup maps
        if (vid != null) byVictim.remove(vid);
        // Removed only if the killer still maps to this session; a newer session of the same
        // killer stays.
        byKiller.remove(s.killerId(), s);

        // Clearing this flag lets the next elimination of this victim be reported again. For a
        // victim who is offline now, onLogin clears it.
        if (victim != null) victim.getPersistentData().m_128473_(ELIM_FLAG);
    }

    /* ============================================================
       Helpers (placement + respawn + revive)
       ============================================================ */

    @Nullable
    private static BlockPos findPlacementSpot(ServerLevel level, BlockPos deathFloor) {
        // The search starts from the MOTION_BLOCKING_NO_LEAVES heightmap position for the death
        // column, not from the death height. It returns the first of top, top+1 and top+2 that
        // passes one of the two state checks, and null when none does.
        BlockPos top = level.m_5452_(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, deathFloor);

        // try up to 3 blocks above
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos p = top.m_6630_(dy);
            BlockState bs = level.m_8055_(p);

            // Only allow air or replaceable blocks
            if (!bs.m_60795_() && !bs.m_247087_()) continue;

            return p;
        }
        return null;
    }


    /**
     * Adds the three jujutsucraft effects with Integer.MAX_VALUE duration, amplifier 1 for the
     * combat cooldown and 0 for the others, so they last until clearGhostJjkEffects removes them.
     * Unresolved effects are skipped.
     */
    private static void applyGhostJjkEffects(ServerPlayer p) {
        int inf = Integer.MAX_VALUE;

        var cdTime = effect(EFFECT_CD_TIME);
        if (cdTime != null) p.m_7292_(new MobEffectInstance(cdTime, inf, 0, true, false, false));

        var cdCombat = effect(EFFECT_CD_COMBAT);
        if (cdCombat != null) p.m_7292_(new MobEffectInstance(cdCombat, inf, 1, true, false, false));

        var unstable = effect(EFFECT_UNSTABLE);
        if (unstable != null) p.m_7292_(new MobEffectInstance(unstable, inf, 0, true, false, false));
    }

    private static void clearGhostJjkEffects(ServerPlayer p) {
        var cdTime = effect(EFFECT_CD_TIME);
        if (cdTime != null) p.m_21195_(cdTime);

        var cdCombat = effect(EFFECT_CD_COMBAT);
        if (cdCombat != null) p.m_21195_(cdCombat);

        var unstable = effect(EFFECT_UNSTABLE);
        if (unstable != null) p.m_21195_(unstable);
    }

    /**
     * Remaining ghost ticks frozen at escort start, per victim. An entry makes
     * getEffectiveExpiryTick return Long.MAX_VALUE; resumeGhostTimerAfterEscort and
     * finalizeSession remove it.
     */
    private static final Map<UUID, Long> ESCORT_PAUSED_REMAINING = new HashMap<>();

    // Whether this victim is currently being revived.
    public static boolean isBeingRevived(ServerPlayer victim) {
        // True only while a revive channel for this victim is active in ACTIVE_REVIVES.
        return victim != null && ACTIVE_REVIVES.containsKey(victim.m_20148_());
    }

    /**
     * Freezes the ghost timer for a victim with a session. A second call while paused does
     * nothing. An override equal to Long.MAX_VALUE, left by an earlier pause, is ignored and the
     * session's own expiry is used. Example: expiry 1300 at tick 1000 stores 300 remaining and
     * sets the override to Long.MAX_VALUE.
     */
    public static void pauseGhostTimerForEscort(ServerPlayer victim) {
        if (victim == null) return;
        UUID vid = victim.m_20148_();

        LootSession s = byVictim.get(vid);
        if (s == null) return;

        // Already paused
        if (ESCORT_PAUSED_REMAINING.containsKey(vid)) return;

        long now = victim.f_8924_.m_129921_();

        // compute effective expiry (supports existing EXPIRY_OVERRIDE)
        Long override = EXPIRY_OVERRIDE.get(vid);
        long effective = (override != null && override != Long.MAX_VALUE) ? override : s.expiresAtServerTick();

        long remaining = Math.max(0L, effective - now);

        // Pause by storing remaining and setting "never expires" via override
        ESCORT_PAUSED_REMAINING.put(vid, remaining);
        EXPIRY_OVERRIDE.put(vid, Long.MAX_VALUE); // so ghost timer never expires while escorted
    }

    /**
     * Puts a paused victim back on the timeline. Example: 300 ticks stored and resumed at tick
     * 2000 gives an override of 2300. Without a stored pause, nothing changes.
     */
    public static void resumeGhostTimerAfterEscort(MinecraftServer server, UUID victimId) {
        if (server == null || victimId == null) return;

        Long remaining = ESCORT_PAUSED_REMAINING.remove(victimId);
        if (remaining == null) return;

        long now = server.m_129921_();
        // put back to timeline: now + remaining
        EXPIRY_OVERRIDE.put(victimId, now + remaining);
    }

    private static final ResourceLocation CAPTURE_ITEM_ID = new ResourceLocation("dorlero", "capture_tether");

    /**
     * Matches only the stack from m_21205_() whose registry key is dorlero:capture_tether.
     */
    private static boolean hasCaptureItem(ServerPlayer p) {
        ItemStack st = p.m_21205_();
        if (st.m_41619_()) return false;

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        return key != null && CAPTURE_ITEM_ID.equals(key);
    }

    /**
     * Uses up one tether. Nothing is taken when m_7500_() is true, and the item is checked again
     * so that only the tether stack shrinks.
     */
    private static void consumeCaptureItem(ServerPlayer p) {
        if (p.m_7500_()) return;

        ItemStack st = p.m_21205_();
        if (st.m_41619_()) return;

        ResourceLocation key = ForgeRegistries.ITEMS.getKey(st.m_41720_());
        if (key == null || !CAPTURE_ITEM_ID.equals(key)) return;

        st.m_41774_(1);
    }


    /**
     * The return value tells the caller whether to cancel the interaction. false means no session,
     * not sneaking, self-target, another dimension or too far; true means a channel was started or
     * the attempt was refused with a message. The killer, capture and busy checks come before the
     * range checks.
     */
    private static boolean tryStartRevive(ServerPlayer reviver, ServerPlayer victim, long nowTick) {
        LootSession s = byVictim.get(victim.m_20148_());
        if (s == null) return false;

        // must be sneaking
        if (!reviver.m_6144_()) return false;

        // no self-revive
        if (reviver.m_20148_().equals(victim.m_20148_())) return false;

        // The downing player is refused, and the true result still consumes the click.
        if (reviver.m_20148_().equals(s.killerId())) {
            reviver.m_5661_(
                    Component.m_237113_("You cannot revive someone you downed.")
                            .m_130938_(st -> st.m_131140_(ChatFormatting.RED)),
                    true
            );
            return true;
        }

        // A captured victim cannot be revived; the reviver is pointed to a rescue instead.
        if (CaptureEscortManager.isCaptured(victim)) {
            reviver.m_5661_(
                    Component.m_237113_("They are being captured. Attempt a rescue instead.")
                            .m_130938_(st -> st.m_131140_(ChatFormatting.GRAY)),
                    true
            );
            return true;
        }

        // A captured or jailed reviver is refused silently.
        if (CaptureEscortManager.isCaptured(reviver) || CaptureEscortManager.isJailed(reviver)) return true;

        // already being revived or reviver already busy
        if (ACTIVE_REVIVES.containsKey(victim.m_20148_())) {
            // One reviver per victim; the later helper is refused with a message.
            reviver.m_5661_(
                    Component.m_237113_("Someone is already reviving them.")
                            .m_130938_(st -> st.m_131140_(ChatFormatting.GRAY)),
                    true);
            return true;
        }
        if (REVIVER_TO_VICTIM.containsKey(reviver.m_20148_())) {
            reviver.m_5661_(
                    Component.m_237113_("You are already reviving someone.")
                            .m_130938_(st -> st.m_131140_(ChatFormatting.GRAY)),
                    true);
            return true;
        }

        // must be same dimension
        if (!reviver.m_9236_().m_46472_().equals(victim.m_9236_().m_46472_())) return false;

        // must be reasonably close
        if (reviver.m_20280_(victim) > (REVIVE_RADIUS * REVIVE_RADIUS)) return false;

        // compute remaining ghost time so it can be resumed if the revive is canceled
        Long escortRemaining = ESCORT_PAUSED_REMAINING.get(victim.m_20148_());
        // An escort-paused amount takes precedence, since getEffectiveExpiryTick would report
        // Long.MAX_VALUE for that victim. Otherwise, for example, expiry 1300 at tick 1100 saves
        // 200 ticks.
        long remaining;

        if (escortRemaining != null) {
            remaining = escortRemaining;
        } else {
            long effective = getEffectiveExpiryTick(victim.m_20148_(), s);
            remaining = Math.max(0L, effective - nowTick);
        }

        // The anchor is the victim's position at the start. onServerTick checks the reviver's
        // distance from this fixed point, not from the victim's current position.
        ReviveChannel ch = new ReviveChannel(
                victim.m_20148_(),
                reviver.m_20148_(),
                nowTick,
                REVIVE_DURATION_TICKS,
                reviver.m_9236_().m_46472_(),
                victim.m_20183_(),
                remaining
        );

        // From this point getEffectiveExpiryTick reports Long.MAX_VALUE for the victim until the
        // channel ends.
        ACTIVE_REVIVES.put(victim.m_20148_(), ch);
        REVIVER_TO_VICTIM.put(reviver.m_20148_(), victim.m_20148_());


        reviver.m_5661_(
                Component.m_237113_("Hold sneak and stay close to revive ")
                        .m_7220_(Component.m_237113_(s.victimName())
                                .m_130938_(st -> st.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                        .m_7220_(Component.m_237113_(" (10s)"))
                        .m_130938_(st -> st.m_131140_(ChatFormatting.YELLOW)),
                true
        );
        victim.m_5661_(
                Component.m_237113_(reviver.m_36316_().getName() + " is reviving you...")
                        .m_130938_(st -> st.m_131140_(ChatFormatting.GREEN)),
                true
        );
        return true;
    }

    /** Clears chests in the 3x3x2 area at and below the spot, and fills an empty block under it. */
    private static void nukeLootBlocksAround(ServerLevel level, BlockPos center) {
        // Covers dx and dz from -1 to 1 and dy from -1 to 0, which is 18 positions. A block equal
        // to Blocks.f_50087_, or any block carrying a ChestBlockEntity, is set to Blocks.f_50016_.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                for (int dy = -1; dy <= 0; dy++) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    BlockState bs = level.m_8055_(p);
                    if (bs.m_60734_() == Blocks.f_50087_) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    } else if (level.m_7702_(p) instanceof ChestBlockEntity) {
                        level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
        // If the block under the spot passes m_60795_(), it is set to Blocks.f_50493_, so the
        // gravestone gets a block beneath it.
        BlockPos below = center.m_7495_();
        if (level.m_8055_(below).m_60795_()) {
            level.m_7731_(below, Blocks.f_50493_.m_49966_(), 3);
        }
    }

    /** Makes player a ghost: Adventure + invulnerability + effects + ghost team, no gravestone placement. */
    private static void applyGhostState(ServerPlayer victim, LootSession s) {
        // Switches to Adventure, adds four effects for 400 ticks (20 seconds, longer than the
        // 300-tick session) with amplifiers 0, 5, 1 and 0, raises the ability flag, moves the
        // player to the ghost team and applies the jujutsucraft effects.
        victim.f_8941_.m_143473_(GameType.ADVENTURE);

        // ghost status effects
        int dur = 400;
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, dur, 0, true, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, dur, 5, true, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19613_, dur, 1, true, false, false));
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19619_, dur, 0, true, false, false));

        // invulnerable while a ghost
        victim.m_150110_().f_35934_ = true;
        victim.m_6885_();

        // Move to the ghost team, remembering the previous team
        Scoreboard sb = victim.m_9236_().m_6188_();
        // The ghost team is created once per scoreboard, with a white color and the "Ghost of "
        // prefix, and then reused.
        PlayerTeam ghostTeam = sb.m_83489_(GHOST_TEAM_ID);
        if (ghostTeam == null) {
            ghostTeam = sb.m_83492_(GHOST_TEAM_ID);
            ghostTeam.m_83351_(ChatFormatting.WHITE);
            ghostTeam.m_83360_(Component.m_237113_("Ghost of "));
        }
        // The previous team name is stored in the session so that clearGhostState can rejoin it; a
        // player without a team stores nothing.
        PlayerTeam prev = sb.m_83500_(victim.m_6302_());
        if (prev != null) s.setPrevTeamName(prev.m_5758_());
        sb.m_6546_(victim.m_6302_(), ghostTeam);

        // close any open screens
        AbstractContainerMenu menu = victim.f_36096_;
        // Any menu open at this point is closed through m_6915_().
        if (menu != null) {
            victim.m_6915_();
        }

        applyGhostJjkEffects(victim);
    }

    /**
     * Undoes applyGhostState. A null session, as from onLogin, skips restoring a team. The player
     * leaves a team only when it is the ghost team, so other team memberships are kept. Only
     * Adventure is switched to Survival.
     */
    private static void clearGhostState(ServerPlayer victim, @Nullable LootSession s) {
        clearGhostJjkEffects(victim);

        // remove ghost effects
        victim.m_21195_(MobEffects.f_19610_);
        victim.m_21195_(MobEffects.f_19597_);
        victim.m_21195_(MobEffects.f_19613_);
        victim.m_21195_(MobEffects.f_19619_);

        // restore vulnerability
        victim.m_150110_().f_35934_ = false;
        victim.m_6885_();

        // leave ghost team if we're on it
        Scoreboard sb = victim.m_9236_().m_6188_();
        PlayerTeam currentTeam = sb.m_83500_(victim.m_6302_());
        // The team is checked by its ID, so membership in some other team is never removed here.
        if (currentTeam != null && GHOST_TEAM_ID.equals(currentTeam.m_5758_())) {
            sb.m_83495_(victim.m_6302_());
        }

        // restore previous team if we remembered one
        if (s != null) {
            String prevName = s.prevTeamName();
            if (prevName != null) {
                PlayerTeam prev = sb.m_83489_(prevName);
                if (prev != null) {
                    sb.m_6546_(victim.m_6302_(), prev);
                }
            }
            // The stored name is cleared even when that team no longer exists, so the restore is
            // attempted only once.
            s.setPrevTeamName(null);
        }

        victim.refreshDisplayName();

        // restore game mode
        GameType cur = victim.f_8941_.m_9290_();
        if (cur == GameType.ADVENTURE) victim.f_8941_.m_143473_(GameType.SURVIVAL);
    }

    /**
     * Runs once per session, guarded by isRevived. Survival is set before clearGhostState runs, so
     * the conditional switch in there already finds Survival. Health is then set to m_21233_(),
     * and the two m_36324_() values to 20 and 5.
     */
    private static void reviveVictim(ServerPlayer victim, LootSession s) {
        if (s.isRevived()) return;

        // Being looted is a downed state, so revive must restore full gameplay mode.
        victim.f_8941_.m_143473_(GameType.SURVIVAL);

        // Remove ghost state and restore prior team if it was saved.
        clearGhostState(victim, s);

        // Minimal “alive” restoration
        victim.m_21153_(victim.m_21233_());
        victim.m_36324_().m_38705_(20);
        victim.m_36324_().m_38717_(5f);

        s.markRevived();
    }

    /**
     * Two guards prevent duplicate heads: the session's head flag, and the victim's per-tick NBT
     * mark, which can only be checked while the victim is online. The head goes to the killer, and
     * the bounty bridge and the life system are told about it; the victim passed to them is null
     * when offline.
     */
    private static void giveHeadTo(ServerPlayer killer, LootSession s) {
        if (s.isHeadGiven()) return;

        long nowTick = killer.f_8924_.m_129921_();

        // Guard: if we already gave a head for this victim this same tick, skip.
        ServerPlayer victim = (s.victimId() != null) ? killer.f_8924_.m_6846_().m_11259_(s.victimId()) : null;
        // Hitting the per-tick guard also marks the session, so a later call for this session
        // awards nothing either.
        if (victim != null && headAlreadyGivenThisTick(victim, nowTick)) {
            s.markHeadGiven();
            return;
        }

        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41714_(Component.m_237113_(s.victimName() + "'s Head"));
        head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), s.victimProfile()));
        ItemHandlerHelper.giveItemToPlayer(killer, head);
        BountyApiBridge.onHeadAwarded(killer, victim, head.m_41777_());

        LifeSystemData.get(killer.f_8924_).onHeadTaken(killer, victim);

        if (victim != null) markHeadGivenThisTick(victim, nowTick);
        s.markHeadGiven();
    }

    /**
     * Head award for deaths that have no session, as in HEAD_ONLY regions; it is guarded only by
     * the victim's per-tick mark.
     */
    private static void giveHeadImmediate(ServerPlayer killer, ServerPlayer victim) {
        long nowTick = killer.f_8924_.m_129921_();

        if (headAlreadyGivenThisTick(victim, nowTick)) return;

        ItemStack head = new ItemStack(Items.f_42680_);
        head.m_41714_(Component.m_237113_(victim.m_36316_().getName() + "'s Head"));
        head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), victim.m_36316_()));

        ItemHandlerHelper.giveItemToPlayer(killer, head);
        BountyApiBridge.onHeadAwarded(killer, victim, head.m_41777_());
        LifeSystemData.get(killer.f_8924_).onHeadTaken(killer, victim);

        markHeadGivenThisTick(victim, nowTick);
    }

    /**
     * Precedence: an active revive or an escort pause gives Long.MAX_VALUE, then any override,
     * then the session's own expiry. Example: base 1300 with override 1500 gives 1500, and with a
     * revive active gives Long.MAX_VALUE.
     */
    private static long getEffectiveExpiryTick(UUID victimId, LootSession s) {
        if (ACTIVE_REVIVES.containsKey(victimId)) return Long.MAX_VALUE;
        if (ESCORT_PAUSED_REMAINING.containsKey(victimId)) return Long.MAX_VALUE;
        Long override = EXPIRY_OVERRIDE.get(victimId);
        return (override != null) ? override : s.expiresAtServerTick();
    }

    /**
     * Restores the ghost time saved in the channel. An escorted victim stays paused; putIfAbsent
     * keeps an escort amount that is already stored. Otherwise the time is laid back onto the
     * timeline: 120 ticks saved and canceled at tick 2000 gives an override of 2120. The reviver
     * gets msg, while the victim always gets "Revive canceled.".
     */
    private static void resumeGhostTimerAndNotify(MinecraftServer server, ReviveChannel ch, String msg) {
        long now = server.m_129921_();
        ServerPlayer victim = server.m_6846_().m_11259_(ch.victimId);
        boolean escorted = victim != null && CaptureEscortManager.isCaptured(victim);

        if (escorted) {
            ESCORT_PAUSED_REMAINING.putIfAbsent(ch.victimId, ch.pausedGhostRemaining);
            EXPIRY_OVERRIDE.put(ch.victimId, Long.MAX_VALUE);
        } else {
            EXPIRY_OVERRIDE.put(ch.victimId, now + ch.pausedGhostRemaining);
        }

        ServerPlayer reviver = server.m_6846_().m_11259_(ch.reviverId);
        if (reviver != null) reviver.m_5661_(Component.m_237113_(msg), true);
        if (victim != null) victim.m_5661_(Component.m_237113_("Revive canceled."), true);
    }

    /* ============================================================
       Cancel revive when reviver gets hurt OR disconnects
       ============================================================ */

    @SubscribeEvent
    public static void onReviverHurt(LivingHurtEvent e) {
        // Any hurt event on an active reviver cancels the channel and restores the victim's timer.
        if (!(e.getEntity() instanceof ServerPlayer reviver)) return;

        UUID victimId = REVIVER_TO_VICTIM.get(reviver.m_20148_());
        if (victimId == null) return;

        ReviveChannel ch = ACTIVE_REVIVES.remove(victimId);
        if (ch != null) {
            REVIVER_TO_VICTIM.remove(ch.reviverId);
            resumeGhostTimerAndNotify(reviver.f_8924_, ch, "Revive canceled (you took damage).");
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Cancels a revive when either side logs out. A player found as a reviver returns after
        // that case, so the victim branch is not checked for them as well.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        // reviver logout
        UUID victimId = REVIVER_TO_VICTIM.get(sp.m_20148_());
        if (victimId != null) {
            ReviveChannel ch = ACTIVE_REVIVES.remove(victimId);
            if (ch != null) {
                REVIVER_TO_VICTIM.remove(ch.reviverId);
                resumeGhostTimerAndNotify(sp.f_8924_, ch, "Revive canceled (reviver left).");
            }
            return;
        }

        // victim logout
        ReviveChannel ch = ACTIVE_REVIVES.remove(sp.m_20148_());
        if (ch != null) {
            REVIVER_TO_VICTIM.remove(ch.reviverId);
            resumeGhostTimerAndNotify(sp.f_8924_, ch, "Revive canceled (victim left).");
        }
    }

    /**
     * Builds a session without a real death: it closes any old session of the victim, saves the
     * respawn point, moves the inventory into the session, places the gravestone, reports the
     * elimination once, makes the victim a ghost and moves them onto the gravestone. Health is
     * then set to 5% of m_21233_() with a floor of 1: a value of 20 gives 1.0 and 40 gives 2.0.
     */
    private static void startGhostSessionNow(ServerPlayer victim, ServerPlayer killer) {
        MinecraftServer server = victim.f_8924_;

        // Region gate again (server truth)
        if (!isLootEnabledAt(victim)) return;

        // If this victim already has a session, close the old one.
        LootSession existing = byVictim.remove(victim.m_20148_());
        // The old session is closed as EXPIRE, so its killer can get a head and its items go back
        // to the victim before the new snapshot is taken.
        if (existing != null) {
            byKiller.remove(existing.killerId());
            finalizeSession(server, existing, EndReason.EXPIRE);
        }

        long nowTick = server.m_129921_();
        final long DURATION_TICKS = 15L * 20L;

        LootSession s = new LootSession(
                victim.m_150109_(),
                victim.m_36316_(),
                killer.m_20148_(),
                victim.m_9236_().m_46472_(),
                victim.m_20183_(),
                nowTick + DURATION_TICKS
        );

        // respawn routing (bed or spawn)
        try {
            // Any Throwable from the bed lookup falls back to the overworld spawn, so the session
            // always has a respawn location.
            BlockPos bed = victim.m_8961_();
            ResourceKey<Level> bedDim = victim.m_8963_();
            if (bed != null && bedDim != null) {
                s.setRespawnLocation(bedDim, bed);
            } else {
                ServerLevel ow = server.m_129783_();
                s.setRespawnLocation(Level.f_46428_, ow.m_220360_());
            }
        } catch (Throwable ignored) {
            ServerLevel ow = server.m_129783_();
            s.setRespawnLocation(Level.f_46428_, ow.m_220360_());
        }

        // Clear victim inventory and store
        victim.m_150109_().m_6211_();
        // Indexed before the gravestone placement and the ghost state, matching the order in
        // onDeath.
        byVictim.put(victim.m_20148_(), s);
        byKiller.put(killer.m_20148_(), s);

        // Place gravestone ON TOP
        ServerLevel level = server.m_129880_(s.dimension());
        if (level != null) {
            BlockPos place = findPlacementSpot(level, s.pos());
            if (place != null) {
                nukeLootBlocksAround(level, place);
                level.m_7731_(place, ModBlocks.GRAVESTONE.get().m_49966_(), 3);
                s.setGravestonePos(place);
            }
        }

        // Bounty elimination once (victim side)
        CompoundTag pData = victim.getPersistentData();
        // The elimination is reported once. The flag stays set until finalizeSession (or, for a
        // victim offline then, the next login) clears it, so a new session during that time does
        // not report again.
        if (!pData.m_128471_(ELIM_FLAG)) {
            // The flag is set before the bridge call, so the elimination is not reported twice
            // even if that call throws.
            pData.m_128379_(ELIM_FLAG, true);
            BountyApiBridge.onElimination(killer, victim);
        }

        // Apply ghost state
        applyGhostState(victim, s);
        // Marked right away so that onRespawn and onLogin do not apply the ghost state a second
        // time.
        s.markGhostApplied();

        // Teleport victim on top of the gravestone (or the death position)
        if (level != null) {
            BlockPos base = (s.gravestonePos() != null) ? s.gravestonePos() : s.pos();
            // With no gravestone the victim lands 1.05 above the death position instead.
            victim.m_8999_(level, base.m_123341_() + 0.5, base.m_123342_() + 1.05, base.m_123343_() + 0.5, victim.m_146908_(), victim.m_146909_());
        }

        // Leave the victim alive at low health
        victim.m_21153_(Math.max(1.0f, victim.m_21233_() * 0.05f));

        // Message to killer
        killer.m_5661_(Component.m_237113_("You can loot " + s.victimName() + " for 15s at the gravestone."), true);
    }

    /**
     * Returns false only for null players or a null server; in every other case it returns true,
     * including when a head was already given this tick and nothing is awarded. With a session,
     * giveHeadTo and its session flag decide whether a head is awarded.
     */
    public static boolean giveBountyHeadGuaranteed(ServerPlayer killer, ServerPlayer victim) {
        if (killer == null || victim == null) return false;
        if (killer.f_8924_ == null) return false;

        long nowTick = killer.f_8924_.m_129921_();
        if (headAlreadyGivenThisTick(victim, nowTick)) return true;

        // Prefer session-based guard (if victim is ghost / looting session exists)
        LootSession s = byVictim.get(victim.m_20148_());
        if (s != null) {
            giveHeadTo(killer, s);
            markHeadGivenThisTick(victim, nowTick);
            return true;
        }

        // Immediate snipe case: give head once
        ItemStack head = new ItemStack(Items.f_42680_);
        // Built the same way as in giveHeadImmediate, but the victim's own session-free path is
        // always marked for this tick afterwards.
        head.m_41714_(Component.m_237113_(victim.m_36316_().getName() + "'s Head"));
        head.m_41784_().m_128365_("SkullOwner", NbtUtils.m_129230_(new CompoundTag(), victim.m_36316_()));

        ItemHandlerHelper.giveItemToPlayer(killer, head);
        BountyApiBridge.onHeadAwarded(killer, victim, head.m_41777_());
        LifeSystemData.get(killer.f_8924_).onHeadTaken(killer, victim);

        markHeadGivenThisTick(victim, nowTick);
        return true;
    }

    /* =========================
       Public API
       ========================= */

    public static boolean isGhost(@Nullable ServerPlayer p) {
        // True from session creation until finalizeSession, whether or not the timer has passed or
        // the ghost state was applied.
        return p != null && byVictim.containsKey(p.m_20148_());
    }

    @Nullable
    public static ServerPlayer getKillerOf(ServerPlayer victim) {
        // Null also when the killer is offline.
        LootSession s = byVictim.get(victim.m_20148_());
        if (s == null) return null;
        return victim.f_8924_.m_6846_().m_11259_(s.killerId());
    }

    public static boolean isHeadAlreadyGiven(ServerPlayer victim) {
        LootSession s = byVictim.get(victim.m_20148_());
        return s != null && s.isHeadGiven();
    }

    public static boolean isLootEnabledHere(ServerPlayer p) {
        return isLootEnabledAt(p);
    }

    public static Optional<ResourceKey<Level>> sessionDim(ServerPlayer victim) {
        LootSession s = byVictim.get(victim.m_20148_());
        return (s == null) ? Optional.empty() : Optional.of(s.dimension());
    }

    public static Optional<BlockPos> sessionPos(ServerPlayer victim) {
        LootSession s = byVictim.get(victim.m_20148_());
        return (s == null) ? Optional.empty() : Optional.of(s.pos());
    }

    /**
     * Ends a session by capture, giving the head first and then finalizing as EXPIRE. LOOT_ONLY
     * gives the head to the captor. FULL gives it to the online killer, or else the captor, and
     * finalizeSession then skips it as already given. HEAD_ONLY gives nothing here, so
     * finalizeSession awards the killer or drops the head. Returns false only when the victim has
     * no session.
     */
    public static boolean captureCompleteAndEnd(ServerPlayer captor, ServerPlayer victim) {
        LootSession s = byVictim.get(victim.m_20148_());
        if (s == null) return false;

        LootPolicy policy = NoLootRegionData.get(captor.f_8924_).policyAt(s.dimension(), s.pos());

        ServerPlayer realKiller = captor.f_8924_.m_6846_().m_11259_(s.killerId());

        boolean shouldGrantHeadOnCapture = (policy == LootPolicy.LOOT_ONLY || policy == LootPolicy.FULL);

        // LOOT_ONLY => captor gets it. Other regions => killer gets it (captor if killer is offline).
        ServerPlayer headReceiver;
        if (policy == LootPolicy.LOOT_ONLY) {
            headReceiver = captor;
        } else {
            headReceiver = (realKiller != null) ? realKiller : captor;
        }

        if (shouldGrantHeadOnCapture && !s.isHeadGiven()) {
            giveHeadTo(headReceiver, s);
        }

        // Finalizing as EXPIRE sends the victim to the respawn point and returns any unlooted
        // items to them.
        finalizeSession(captor.f_8924_, s, EndReason.EXPIRE);
        return true;
    }

}
