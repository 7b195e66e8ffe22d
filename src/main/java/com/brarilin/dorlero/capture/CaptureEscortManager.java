/*
 * Runs capture escorts, in which a faction player leads a ghost player to the nearest base of the
 * captor's faction, and stops captured or jailed players from interacting with the world.
 * startEscort validates the pair and stores one EscortState in two maps, one keyed by victim UUID
 * and one by captor UUID, then sends messages. At the end of each server tick every escort is
 * checked in turn: it ends if either player is absent, the captor fails the liveness check or the
 * victim is no longer a ghost. Otherwise the leash is enforced, periodic effects and ally pings
 * fire, and reaching the base radius delivers the victim into CaptureJailData. Every exit path
 * removes the entry from both maps together.
 */
package com.brarilin.dorlero.capture;

import com.brarilin.dorlero.loot.LootSessionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CaptureEscortManager {

    // --- Tuning ---
    private static final int GLOW_INTERVAL_TICKS = 20 * 40;   // every 40s
    /**
     * 200 ticks is a quarter of the 800-tick interval, so the effect is off for 600 ticks of each
     * cycle.
     */
    private static final int GLOW_DURATION_TICKS = 20 * 10;   // glow for 10s
    /**
     * 600 ticks; an escort pings its victim's allies at most this often.
     */
    private static final int DISTRICT_PING_INTERVAL_TICKS = 20 * 30;

    // --- Warden tag ---
    private static final String TAG_WARDEN = "Warden";

    /**
     * One instance is shared by both maps, so timer updates made while iterating one map are seen
     * through the other. Only the two tick stamps change after construction.
     */
    private static final class EscortState {
        final UUID victimId;
        final UUID captorId;
        final String captorFaction;
        /**
         * Delivery is checked only while the captor is in this dimension, and the jail record and
         * jail placement use it too.
         */
        final ResourceKey<Level> baseDim;
        final BlockPos baseCenter;
        final int baseRadius;

        // Leash range in blocks (from CaptureBaseData)
        final double leashRange;

        // Timers for glow + district ping
        long lastGlowTick;
        long lastDistrictPingTick;

        /**
         * Both stamps start at the start tick, so the first effect and the first ping come a full
         * interval after capture, not on the first tick.
         */
        EscortState(UUID victimId, UUID captorId, String captorFaction,
                    ResourceKey<Level> baseDim, BlockPos baseCenter, int baseRadius,
                    double leashRange, long startedAtTick) {
            this.victimId = victimId;
            this.captorId = captorId;
            this.captorFaction = captorFaction;
            this.baseDim = baseDim;
            this.baseCenter = baseCenter.m_7949_();
            // Clamped so a zero or negative radius still gives a delivery circle; radius 0 becomes
            // 1, which accepts a squared distance of at most 1.
            this.baseRadius = Math.max(1, baseRadius);
            this.leashRange = leashRange;
            this.lastGlowTick = startedAtTick;
            this.lastDistrictPingTick = startedAtTick;
        }
    }

    /**
     * Nothing in this class writes these maps anywhere, so escorts exist only in memory for the
     * life of the server process.
     */
    private static final Map<UUID, EscortState> ESCORTS_BY_VICTIM = new HashMap<>();
    /**
     * Together with the victim map this makes a player at most one captor and at most one victim
     * at a time.
     */
    private static final Map<UUID, EscortState> ESCORTS_BY_CAPTOR = new HashMap<>();

    private CaptureEscortManager() {}

    // ------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------

    public static boolean startEscort(ServerPlayer captor, ServerPlayer victim) {
        // Both duplicate checks come before any state change, so a refused capture leaves the maps
        // and timers untouched.
        if (ESCORTS_BY_VICTIM.containsKey(victim.m_20148_())) {
            captor.m_5661_(Component.m_237113_("This player is already being captured."), true);
            return false;
        }
        if (ESCORTS_BY_CAPTOR.containsKey(captor.m_20148_())) {
            captor.m_5661_(Component.m_237113_("You are already escorting someone."), true);
            return false;
        }

        // The faction tag is required because the base lookup below is keyed by it.
        String captorFaction = getFactionTag(captor);
        if (captorFaction == null || captorFaction.isEmpty()) {
            captor.m_5661_(Component.m_237113_("You do not have a faction—cannot capture.")
                    .m_130938_(s -> s.m_131140_(ChatFormatting.RED)), true);
            return false;
        }

        // The victim's faction may be null; it only decides whether the start announcement is
        // sent, not whether capture succeeds.
        String victimFaction = getFactionTag(victim);

        ServerLevel lvl = captor.m_284548_();
        MinecraftServer server = captor.f_8924_;
        CaptureBaseData baseData = CaptureBaseData.get(lvl);

        // The nearest base for the captor's faction is picked in the captor's current dimension
        // only.
        CaptureBaseData.Base base = baseData.nearestForFaction(captorFaction, lvl.m_46472_(), captor.m_20183_());
        // Without a base for this faction in the captor's current dimension there is no delivery
        // target, so capture is refused.
        if (base == null) {
            captor.m_5661_(Component.m_237113_("No capture base configured for your faction in this dimension.")
                    .m_130938_(s -> s.m_131140_(ChatFormatting.RED)), true);
            return false;
        }

        // The range is read once and stored, so a running escort keeps the value it started with.
        double leashRange = baseData.leashRange();
        // The server tick counter seeds the timers; tickEscort compares against the same counter.
        long nowTick = server.m_129921_();

        EscortState state = new EscortState(
                victim.m_20148_(),
                captor.m_20148_(),
                captorFaction,
                base.dim,
                base.center,
                base.radius,
                leashRange,
                nowTick
        );

        // From here the escort is live: isCaptured turns true and the interaction handlers below
        // start cancelling the victim's actions.
        ESCORTS_BY_VICTIM.put(state.victimId, state);
        ESCORTS_BY_CAPTOR.put(state.captorId, state);

        // Of the end paths, only endEscortCaptorDown calls the matching resume; delivery calls
        // captureCompleteAndEnd instead, and revival calls neither.
        LootSessionManager.pauseGhostTimerForEscort(victim);

        captor.m_5661_(Component.m_237113_("You have captured ")
                .m_7220_(Component.m_237113_(victim.m_36316_().getName()).m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                .m_7220_(Component.m_237113_(". Escort them to your base to claim their head."))
                .m_130938_(s -> s.m_131140_(ChatFormatting.YELLOW)), false);

        victim.m_5661_(Component.m_237113_("You are being captured by ")
                .m_7220_(Component.m_237113_(captor.m_36316_().getName()).m_130938_(s -> s.m_131140_(ChatFormatting.RED).m_131136_(true)))
                .m_7220_(Component.m_237113_("! Your allies must revive you or defeat your captor."))
                .m_130938_(s -> s.m_131140_(ChatFormatting.RED)), false);

        // Optional global announcement
        if (baseData.announceEnabled()) {
            // broadcastCaptureStart compares each player's faction to the victim's, so it is
            // skipped when the victim has none.
            if (victimFaction != null && !victimFaction.isEmpty()) {
                broadcastCaptureStart(server, victim, captor, victimFaction, baseData.announceAudience());
            }
        }

        return true;
    }

    /**
     * Null-safe; true from startEscort until any end path removes the victim's entry.
     */
    public static boolean isCaptured(ServerPlayer p) {
        return p != null && ESCORTS_BY_VICTIM.containsKey(p.m_20148_());
    }

    public static boolean isJailed(ServerPlayer p) {
        // Jail state is held server-wide in CaptureJailData, not in this class.
        return CaptureJailData.get(p.f_8924_).isJailed(p);
    }

    // ------------------------------------------------------------
    // Server tick
    // ------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Both START and END phases fire each tick; handling only END makes the work run once per
        // tick.
        if (e.phase != TickEvent.Phase.END) return;

        MinecraftServer server = e.getServer();
        long nowTick = server.m_129921_();

        if (!ESCORTS_BY_VICTIM.isEmpty()) {
            // A copy is iterated because tickEscort can remove entries while ending or delivering
            // an escort, which would otherwise break the live iteration.
            for (EscortState st : new ArrayList<>(ESCORTS_BY_VICTIM.values())) {
                tickEscort(server, st, nowTick);
            }
        }

        // Jail timing uses overworld game time, not the server tick counter used for escorts;
        // onEscortDelivered computes release times on the same overworld clock.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld != null) {
            long gameTime = overworld.m_46467_();
            CaptureJailData jail = CaptureJailData.get(server);
            jail.tick(server, gameTime);
            // Broadcast on every twentieth game tick, e.g. game time 1200 broadcasts and 1201 does
            // not.
            if ((gameTime % 20L) == 0L) {
                jail.broadcastJailTimes(server, gameTime);
            }
        }
    }

    /**
     * The order matters: presence, liveness and ghost checks come first so an ended escort is
     * never leashed or delivered, and delivery comes last after the victim has been pulled close.
     */
    private static void tickEscort(MinecraftServer server, EscortState st, long nowTick) {
        ServerPlayer captor = server.m_6846_().m_11259_(st.captorId);
        ServerPlayer victim = server.m_6846_().m_11259_(st.victimId);

        // A player missing from the player list counts as gone.
        if (captor == null) {
            endEscortCaptorDown(server, st, "Your captor is gone. The capture has ended.");
            return;
        }
        // A missing victim also ends through endEscortCaptorDown, so the ghost timer is resumed by
        // UUID and only the captor receives a message.
        if (victim == null) {
            endEscortCaptorDown(server, st, "Your prisoner is gone. The capture has ended.");
            return;
        }

        if (!captor.m_6084_()) {
            endEscortCaptorDown(server, st, captor.m_36316_().getName() + " died. The capture has ended.");
            return;
        }

        // A victim who is no longer a ghost counts as revived; that path does not resume the ghost
        // timer.
        if (!LootSessionManager.isGhost(victim)) {
            endEscortVictimRevived(server, st, "Capture ended: the prisoner was revived.");
            return;
        }

        enforceLeash(server, st, captor, victim);

        // With a start tick of 1000 the effect is first applied at 1800, then at 2600, and so on.
        if (nowTick - st.lastGlowTick >= GLOW_INTERVAL_TICKS) {
            captor.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOW_DURATION_TICKS, 0, true, false, false));
            st.lastGlowTick = nowTick;
        }

        if (nowTick - st.lastDistrictPingTick >= DISTRICT_PING_INTERVAL_TICKS) {
            // The stamp advances even if no message is sent below, so a victim without a faction
            // is not rechecked every tick.
            st.lastDistrictPingTick = nowTick;

            // Allies only ping (scope allies = victim's faction)
            String victimFaction = getFactionTag(victim);
            if (victimFaction != null && !victimFaction.isEmpty()) {
                String districtName = lookupDistrictName(server, victim.m_20183_());
                String loc = (districtName != null) ? districtName : "an unknown district";

                Component msg = Component.m_237113_(victim.m_36316_().getName() + " is captured in " + loc + ".")
                        .m_130938_(s -> s.m_131140_(ChatFormatting.AQUA).m_131136_(true));

                // Players with no faction tag yield null and never match, so only the victim's own
                // faction hears the ping.
                for (ServerPlayer p : server.m_6846_().m_11314_()) {
                    String pf = getFactionTag(p);
                    if (victimFaction.equals(pf)) {
                        p.m_5661_(msg, false);
                    }
                }
            }
        }

        // Horizontal distance only, between block positions; the +0.5 terms cancel. With base
        // centre x=100, z=100 and radius 5, a captor at x=103, z=104 gives 9 + 16 = 25 <= 25 and
        // delivers at any height.
        if (captor.m_9236_().m_46472_().equals(st.baseDim)) {
            BlockPos pos = captor.m_20183_();
            double dx = (pos.m_123341_() + 0.5) - (st.baseCenter.m_123341_() + 0.5);
            double dz = (pos.m_123343_() + 0.5) - (st.baseCenter.m_123343_() + 0.5);
            double dist2 = dx * dx + dz * dz;
            // The cast to double happens before the multiply, so a large radius cannot overflow
            // int.
            if (dist2 <= (double) st.baseRadius * st.baseRadius) {
                onEscortDelivered(server, st, captor, victim);
            }
        }
    }

    /**
     * In a different dimension the victim is moved to the captor's level whatever the distance; in
     * the same one only beyond leash range.
     */
    private static void enforceLeash(MinecraftServer server, EscortState st, ServerPlayer captor, ServerPlayer victim) {
        if (!captor.m_9236_().m_46472_().equals(victim.m_9236_().m_46472_())) {
            ServerLevel captorLvl = server.m_129880_(captor.m_9236_().m_46472_());
            if (captorLvl != null) {
                // The victim goes to the neighbouring block the code calls behind, centred on x
                // and z and raised 0.1 on y, keeping its own rotation.
                BlockPos behind = captor.m_20183_().m_121945_(captor.m_6350_().m_122424_());
                victim.m_8999_(captorLvl, behind.m_123341_() + 0.5, behind.m_123342_() + 0.1, behind.m_123343_() + 0.5,
                        victim.m_146908_(), victim.m_146909_());
            }
            return;
        }

        // Squared values are compared; with range 8, leash2 is 64, so a victim 9 blocks away (81)
        // is pulled and one exactly 8 blocks away is not.
        double dist2 = captor.m_20280_(victim);
        double leash2 = st.leashRange * st.leashRange;

        if (dist2 > leash2) {
            BlockPos behind = captor.m_20183_().m_121945_(captor.m_6350_().m_122424_());
            ServerLevel lvl = captor.m_284548_();
            victim.m_8999_(lvl, behind.m_123341_() + 0.5, behind.m_123342_() + 0.1, behind.m_123343_() + 0.5,
                    victim.m_146908_(), victim.m_146909_());
        }
    }

    private static void onEscortDelivered(MinecraftServer server, EscortState st, ServerPlayer captor, ServerPlayer victim) {
        // Entries are removed first so later ticks cannot deliver the same escort again.
        ESCORTS_BY_VICTIM.remove(st.victimId);
        ESCORTS_BY_CAPTOR.remove(st.captorId);

        // Complete loot claim + end ghost timer
        LootSessionManager.captureCompleteAndEnd(captor, victim);

        // Read jail time from CaptureBaseData
        CaptureBaseData baseData = CaptureBaseData.get(captor.m_284548_());
        // Jail length comes from the base data of the captor's current level, which matches the
        // base dimension because delivery requires it.
        int baseJailSeconds = baseData.jailSeconds();

        boolean warden = isWarden(captor);
        int jailSeconds = baseJailSeconds;
        // A Warden doubles a positive sentence, e.g. 300 s becomes 600 s; zero or negative values
        // are left as they are.
        if (warden && baseJailSeconds > 0) {
            jailSeconds = baseJailSeconds * 2;
        }

        // With no positive jail time the victim is not recorded or moved; only messages are sent.
        if (jailSeconds <= 0) {
            captor.m_5661_(Component.m_237113_("You successfully delivered ")
                            .m_7220_(Component.m_237113_(victim.m_36316_().getName()).m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                            .m_7220_(Component.m_237113_(" to your base. Their head is yours."))
                            .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)),
                    false);

            victim.m_5661_(Component.m_237113_("You have been delivered to your enemy's base, but jail time is disabled.")
                            .m_130938_(s -> s.m_131140_(ChatFormatting.RED)),
                    false);
            return;
        }

        CaptureJailData jail = CaptureJailData.get(server);
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        // If the overworld is missing, the release time counts from game time 0.
        long baseGameTime = overworld != null ? overworld.m_46467_() : 0L;
        // The long literal keeps the multiply in long arithmetic; 300 s gives 6000 ticks.
        long jailTicks = jailSeconds * 20L;
        long releaseAt = baseGameTime + jailTicks;

        // The jail record is written before the move, so it exists even if the base level cannot
        // be found below.
        jail.jailPlayer(victim.m_20148_(), st.baseDim, st.baseCenter, st.baseRadius, releaseAt);

        ServerLevel jailLevel = server.m_129880_(st.baseDim);
        if (jailLevel != null) {
            double x = st.baseCenter.m_123341_() + 0.5;
            // One block above the base centre block, centred on x and z.
            double y = st.baseCenter.m_123342_() + 1.0;
            double z = st.baseCenter.m_123343_() + 0.5;
            victim.m_8999_(jailLevel, x, y, z, victim.m_146908_(), victim.m_146909_());
        }

        String timeDesc;
        // 120 s reads "2 minutes", 60 s reads "1 minute", and 90 s reads "90 seconds".
        if (jailSeconds % 60 == 0) {
            int mins = jailSeconds / 60;
            timeDesc = mins + " minute" + (mins == 1 ? "" : "s");
        } else {
            timeDesc = jailSeconds + " seconds";
        }

        if (warden) {
            captor.m_5661_(Component.m_237113_("You successfully delivered ")
                            .m_7220_(Component.m_237113_(victim.m_36316_().getName()).m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                            .m_7220_(Component.m_237113_(" to your base. As a Warden, you have sentenced them for " + timeDesc + "."))
                            .m_130938_(s -> s.m_131140_(ChatFormatting.DARK_AQUA)),
                    false);

            victim.m_5661_(Component.m_237113_("You have been imprisoned at your enemy's base for " + timeDesc + " because your captor is a Warden.")
                            .m_130938_(s -> s.m_131140_(ChatFormatting.DARK_RED).m_131136_(true)),
                    false);
        } else {
            captor.m_5661_(Component.m_237113_("You successfully delivered ")
                            .m_7220_(Component.m_237113_(victim.m_36316_().getName()).m_130938_(s -> s.m_131140_(ChatFormatting.GOLD).m_131136_(true)))
                            .m_7220_(Component.m_237113_(" to your base. Their head is yours, and they are jailed for " + timeDesc + "."))
                            .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)),
                    false);

            victim.m_5661_(Component.m_237113_("You have been imprisoned at your enemy's base for " + timeDesc + ".")
                            .m_130938_(s -> s.m_131140_(ChatFormatting.RED).m_131136_(true)),
                    false);
        }
    }

    /**
     * Handles every ending except revival and delivery, including a victim who is absent or logs
     * out. The resume call takes the UUID because the victim may no longer be in the player list.
     */
    private static void endEscortCaptorDown(MinecraftServer server, EscortState st, String victimMsg) {
        ESCORTS_BY_VICTIM.remove(st.victimId);
        ESCORTS_BY_CAPTOR.remove(st.captorId);

        // Resume ghost timer (so the run doesn't get stuck paused)
        LootSessionManager.resumeGhostTimerAfterEscort(server, st.victimId);

        // Both players are looked up again, so one who is absent simply gets no message.
        ServerPlayer victim = server.m_6846_().m_11259_(st.victimId);
        if (victim != null) {
            victim.m_5661_(Component.m_237113_(victimMsg).m_130938_(s -> s.m_131140_(ChatFormatting.GREEN)), false);
        }

        ServerPlayer captor = server.m_6846_().m_11259_(st.captorId);
        if (captor != null) {
            captor.m_5661_(Component.m_237113_("The capture has ended.").m_130938_(s -> s.m_131140_(ChatFormatting.RED)), false);
        }
    }

    /**
     * Only the captor is told; the victim's ghost timer is left as it is.
     */
    private static void endEscortVictimRevived(MinecraftServer server, EscortState st, String msg) {
        ESCORTS_BY_VICTIM.remove(st.victimId);
        ESCORTS_BY_CAPTOR.remove(st.captorId);

        ServerPlayer captor = server.m_6846_().m_11259_(st.captorId);
        if (captor != null) {
            captor.m_5661_(Component.m_237113_(msg).m_130938_(s -> s.m_131140_(ChatFormatting.RED)), false);
        }
    }

    // ------------------------------------------------------------
    // Player lifecycle
    // ------------------------------------------------------------

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // A player who is both a captor and a victim has only the captor escort ended here; the
        // other ends on the next tick when tickEscort finds them absent.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;

        UUID id = sp.m_20148_();
        EscortState byCaptor = ESCORTS_BY_CAPTOR.get(id);
        if (byCaptor != null) {
            // This text goes to the victim, who is still present.
            endEscortCaptorDown(sp.f_8924_, byCaptor, "Your captor is gone. The capture has ended.");
            return;
        }

        EscortState byVictim = ESCORTS_BY_VICTIM.get(id);
        if (byVictim != null) {
            endEscortCaptorDown(sp.f_8924_, byVictim, "The capture has ended.");
        }
    }

    // ------------------------------------------------------------
    // Cancel interactions/breaking for captured/jailed players
    // ------------------------------------------------------------

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem e) {
        // Each handler below applies the same check, so captured or jailed players cannot use
        // items, click blocks, attack, or break or place blocks.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent e) {
        // BreakEvent exposes its player through getPlayer rather than getEntity.
        if (!(e.getPlayer() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent e) {
        // Placements by anything that is not a ServerPlayer are let through.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        if (isCaptured(sp) || isJailed(sp)) {
            e.setCanceled(true);
        }
    }

    // ------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------

    private static String getFactionTag(ServerPlayer p) {
        // Returns the whole tag, prefix included (e.g. "faction_red"); with several such tags the
        // first in the collection's iteration order wins.
        for (String tag : p.m_19880_()) {
            if (tag.startsWith("faction_")) return tag;
        }
        return null;
    }

    private static boolean isWarden(ServerPlayer p) {
        // Exact, case-sensitive match on the tag.
        return p.m_19880_().contains(TAG_WARDEN);
    }

    // ------------------------------------------------------------
    // Broadcasting helpers
    // ------------------------------------------------------------

    private static void broadcastCaptureStart(MinecraftServer server, ServerPlayer victim, ServerPlayer captor,
                                             String victimFaction, CaptureBaseData.Audience audience) {
        // With victim faction faction_red and audience RIVAL_ONLY, a faction_red player sees it in
        // aqua, a faction_blue player in dark red, and a player without a tag not at all; ALL
        // reaches everyone; any other audience value reaches the victim's faction only.
        String districtName = lookupDistrictName(server, victim.m_20183_());
        String baseMsg = victim.m_36316_().getName() + " is being captured by "
                + captor.m_36316_().getName()
                + (districtName != null ? " near " + districtName : "") + "!";

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            String pf = getFactionTag(p);
            boolean sameFaction = victimFaction.equals(pf);
            boolean rivalFaction = pf != null && !pf.isEmpty() && !victimFaction.equals(pf);

            boolean shouldSee = sameFaction
                    || audience == CaptureBaseData.Audience.ALL
                    || (audience == CaptureBaseData.Audience.RIVAL_ONLY && rivalFaction);

            if (!shouldSee) continue;

            p.m_5661_(Component.m_237113_(baseMsg)
                    .m_130938_(s -> s.m_131140_(sameFaction ? ChatFormatting.AQUA : ChatFormatting.DARK_RED).m_131136_(true)), false);
        }
    }

    /**
     * Uses the same audience rules as the start broadcast, but without bold text and with a
     * fallback location name.
     */
    private static void broadcastCaptureLocation(MinecraftServer server, ServerPlayer victim, ServerPlayer captor,
                                                String victimFaction, CaptureBaseData.Audience audience) {
        String districtName = lookupDistrictName(server, victim.m_20183_());
        String loc = (districtName != null) ? districtName : "unknown district";
        String msg = victim.m_36316_().getName() + " is currently being escorted through " + loc + ".";

        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            String pf = getFactionTag(p);
            boolean sameFaction = victimFaction.equals(pf);
            boolean rivalFaction = pf != null && !pf.isEmpty() && !victimFaction.equals(pf);

            boolean shouldSee = sameFaction
                    || audience == CaptureBaseData.Audience.ALL
                    || (audience == CaptureBaseData.Audience.RIVAL_ONLY && rivalFaction);

            if (!shouldSee) continue;

            p.m_5661_(Component.m_237113_(msg).m_130938_(s -> s.m_131140_(sameFaction ? ChatFormatting.AQUA : ChatFormatting.DARK_RED)), false);
        }
    }

    /**
     * Reached only through reflection; if the class or a member is absent or any call throws, the
     * Throwable is swallowed and null is returned, so callers use their fallback text.
     */
    private static String lookupDistrictName(MinecraftServer server, BlockPos pos) {
        try {
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld == null) return null;

            Class<?> dmClass = Class.forName("com.jje.citydistricts.core.DistrictManager");
            // getMethod matches parameters exactly, so get must be declared for the overworld's
            // runtime class.
            Method getM = dmClass.getMethod("get", overworld.getClass());
            Object dm = getM.invoke(null, overworld);
            if (dm == null) return null;

            Method findM = dmClass.getMethod("findByPoint", double.class, double.class);
            // Only block x and z are passed; height is ignored.
            Object district = findM.invoke(dm, (double) pos.m_123341_(), (double) pos.m_123343_());
            if (district == null) return null;

            Field displayField = district.getClass().getField("display");
            Object val = displayField.get(district);
            // A non-empty public display field is preferred, then a non-empty public id field, and
            // otherwise null is returned.
            if (val instanceof String s && !s.isEmpty()) return s;

            Field idField = district.getClass().getField("id");
            Object idVal = idField.get(district);
            if (idVal instanceof String s && !s.isEmpty()) return s;
        } catch (Throwable ignored) {
        }
        return null;
    }
}
