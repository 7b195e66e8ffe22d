/*
 * Keeps one jail record per player UUID in saved data attached to the overworld, so a single map
 * serves all dimensions and survives restarts as a "jails" list. The server is expected to call
 * tick and broadcastJailTimes with the overworld game time. tick releases players whose time has
 * passed, pulls escapees back to the anchor and refreshes penalties. broadcastJailTimes feeds the
 * remaining seconds to each online prisoner's HUD. Every change to the map is followed by marking
 * the data dirty so it gets written out.
 */
package com.brarilin.dorlero.capture;

import dorlero.net.Net;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

public final class CaptureJailData extends SavedData {
    private static final String DATA_NAME = "al_capture_jails";

    private static final ResourceLocation EFFECT_CD_TIME =
            new ResourceLocation("jujutsucraft", "cooldown_time");
    private static final ResourceLocation EFFECT_CD_COMBAT =
            new ResourceLocation("jujutsucraft", "cooldown_time_combat");
    private static final ResourceLocation EFFECT_UNSTABLE =
            new ResourceLocation("jujutsucraft", "unstable");

    /**
     * Lookups that return null are not stored by computeIfAbsent, so a missing effect is looked up
     * again on every call instead of being cached as absent.
     */
    private static final Map<ResourceLocation, MobEffect> EFFECT_CACHE = new HashMap<>();

    private static MobEffect effect(ResourceLocation id) {
        return EFFECT_CACHE.computeIfAbsent(id, k -> ForgeRegistries.MOB_EFFECTS.getValue(k));
    }

    /**
     * Each effect is applied with duration Integer.MAX_VALUE and no particles or icon, so it lasts
     * until clearJailJjkEffects or another removal. Effects that are not registered are silently
     * skipped.
     */
    private static void applyJailJjkEffects(ServerPlayer p) {
        p.m_21195_(MobEffects.f_19610_);

        int inf = Integer.MAX_VALUE;
        MobEffect cdTime = effect(EFFECT_CD_TIME);
        if (cdTime != null) p.m_7292_(new MobEffectInstance(cdTime, inf, 0, true, false, false));

        MobEffect cdCombat = effect(EFFECT_CD_COMBAT);
        if (cdCombat != null) p.m_7292_(new MobEffectInstance(cdCombat, inf, 1, true, false, false));

        MobEffect unstable = effect(EFFECT_UNSTABLE);
        if (unstable != null) p.m_7292_(new MobEffectInstance(unstable, inf, 0, true, false, false));
    }

    /**
     * Mirrors applyJailJjkEffects: removes the same three registry effects, skipping any that are
     * absent, and then removes f_19610_. Shared with CaptureReleaseEvents so item-based release
     * and timed release clean up identically.
     */
    static void clearJailJjkEffects(ServerPlayer p) {
        // Remove the JJK effects added while jailed.
        MobEffect cdTime = effect(EFFECT_CD_TIME);
        if (cdTime != null) p.m_21195_(cdTime);
        MobEffect cdCombat = effect(EFFECT_CD_COMBAT);
        if (cdCombat != null) p.m_21195_(cdCombat);
        MobEffect unstable = effect(EFFECT_UNSTABLE);
        if (unstable != null) p.m_21195_(unstable);

        p.m_21195_(MobEffects.f_19610_);
    }

    /**
     * One serialised jail record. The fields are public and mutable; jailPlayer and fromTag are
     * the places in this document that fill them.
     */
    public static final class JailEntry {
        public UUID playerId;
        public ResourceKey<Level> dim;
        public BlockPos center;   // anchor
        public int radius;
        public long releaseAtGameTime; // overworld game time

        /**
         * The dimension is stored as the string form of its location and the anchor as three
         * separate ints. fromTag reads these same keys back.
         */
        public CompoundTag toTag() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("player", playerId);
            t.m_128359_("dim", dim.m_135782_().toString());
            t.m_128405_("x", center.m_123341_());
            t.m_128405_("y", center.m_123342_());
            t.m_128405_("z", center.m_123343_());
            t.m_128405_("r", radius);
            t.m_128356_("release", releaseAtGameTime);
            return t;
        }

        public static JailEntry fromTag(CompoundTag t) {
            JailEntry j = new JailEntry();
            j.playerId = t.m_128342_("player");
            // Rebuilds the dimension key from the stored string under the dimension registry, so
            // the "dim" string must parse as a resource location.
            j.dim = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(t.m_128461_("dim")));
            j.center = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
            j.radius = t.m_128451_("r");
            j.releaseAtGameTime = t.m_128454_("release");
            return j;
        }
    }

    private final Map<UUID, JailEntry> byPlayer = new HashMap<>();

    /**
     * Always resolves through the overworld's data storage, so callers in any dimension get the
     * same instance. It is loaded with load if saved data exists, otherwise created empty under
     * DATA_NAME.
     */
    public static CaptureJailData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(CaptureJailData::load, CaptureJailData::new, DATA_NAME);
    }

    public static CaptureJailData load(CompoundTag tag) {
        CaptureJailData d = new CaptureJailData();
        // Type 10 selects compound tags. If a UUID appears twice, the later entry overwrites the
        // earlier one in byPlayer.
        ListTag list = tag.m_128437_("jails", 10);
        for (Tag el : list) {
            JailEntry j = JailEntry.fromTag((CompoundTag) el);
            d.byPlayer.put(j.playerId, j);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (JailEntry j : byPlayer.values()) list.add(j.toTag());
        tag.m_128365_("jails", list);
        return tag;
    }

    /**
     * Remaining seconds for the client HUD. Uses the jail entry's releaseAtGameTime
     * which is stored in the Overworld gametime domain (as used by the rest of this class).
     */
    public int getRemainingSeconds(JailEntry j, long overworldGameTime) {
        long remainingTicks = j.releaseAtGameTime - overworldGameTime;
        if (remainingTicks <= 0) return 0;
        return (int) (remainingTicks / 20L);
    }

    /**
     * Syncs the jail timer to the HUD of all online jailed players.
     * Returns early when nobody is jailed.
     */
    public void broadcastJailTimes(MinecraftServer server, long overworldGameTime) {
        if (byPlayer.isEmpty()) return;
        for (JailEntry j : byPlayer.values()) {
            ServerPlayer p = server.m_6846_().m_11259_(j.playerId);
            if (p == null) continue;
            int sec = getRemainingSeconds(j, overworldGameTime);
            if (sec <= 0) Net.clearJailTime(p);
            else Net.sendJailTime(p, sec);
        }
    }

    public boolean isJailed(UUID id) { return byPlayer.containsKey(id); }
    public boolean isJailed(ServerPlayer p) { return isJailed(p.m_20148_()); }

    public JailEntry get(UUID id) { return byPlayer.get(id); }

    /**
     * Replaces any existing entry for the same player. The radius is clamped to at least 1, so a
     * radius of 0 or less becomes 1.
     */
    public void jailPlayer(UUID id, ResourceKey<Level> dim, BlockPos center, int radius, long releaseAtGameTime) {
        JailEntry j = new JailEntry();
        j.playerId = id;
        j.dim = dim;
        j.center = center.m_7949_();
        j.radius = Math.max(1, radius);
        j.releaseAtGameTime = releaseAtGameTime;
        byPlayer.put(id, j);
        m_77762_();
    }

    /**
     * Only marks the data dirty when an entry was actually removed, so releasing a player who is
     * not jailed writes nothing.
     */
    public void release(UUID id) {
        if (byPlayer.remove(id) != null) m_77762_();
    }

    public void tick(MinecraftServer server, long overworldGameTime) {
        if (byPlayer.isEmpty()) return;
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld == null) return;

        // An explicit iterator is used so released entries can be removed during the loop without
        // a concurrent-modification error.
        var it = byPlayer.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            JailEntry j = entry.getValue();
            UUID id = entry.getKey();

            // An offline player's entry stays until they are back online, so the effects are
            // cleared and the message reaches them.
            if (overworldGameTime >= j.releaseAtGameTime) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null) {
                    // remove the jail penalties
                    p.m_21195_(MobEffects.f_19597_);
                    p.m_21195_(MobEffects.f_19599_);
                    p.m_21195_(MobEffects.f_19613_);
                    p.m_21195_(MobEffects.f_19610_);

                    clearJailJjkEffects(p);

                    p.m_5661_(Component.m_237113_("You have been released from captivity.")
                        .m_130938_(s -> s.m_131140_(ChatFormatting.GREEN).m_131136_(true)), false);
                    // Removal and the dirty mark happen only after the effects are cleared and the
                    // message is sent.
                    it.remove();
                    m_77762_();
                }
                continue;
            }

            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) continue; // jail persists offline

            // Pull the player back if they left the jail dimension or radius
            ServerLevel jailLevel = server.m_129880_(j.dim);
            // If the stored dimension is not loaded, the overworld is used as the teleport target.
            if (jailLevel == null) jailLevel = overworld;

            // Target is one block above the center block.
            double targetX = j.center.m_123341_() + 0.5;
            double targetY = j.center.m_123342_() + 1.0;
            double targetZ = j.center.m_123343_() + 0.5;


            // Leaving the jail dimension teleports the player straight to the anchor, keeping
            // their facing. The radius check is then skipped for this tick.
            if (!p.m_9236_().m_46472_().equals(j.dim)) {
                p.m_8999_(jailLevel, targetX, targetY, targetZ, p.m_146908_(), p.m_146909_());
                continue;
            }

            double dx = p.m_20185_() - targetX;
            double dz = p.m_20189_() - targetZ;
            // The distance is horizontal only, so height is ignored. With radius 5, a player is
            // pulled back once dx²+dz² exceeds 25.
            double dist2 = dx * dx + dz * dz;

            double maxDist = j.radius;
            if (dist2 > (maxDist * maxDist)) {
                p.m_8999_(jailLevel, targetX, targetY, targetZ, p.m_146908_(), p.m_146909_());
            }

            // Penalties
            // Reapplied every 40 ticks so they stay active.
            if (overworldGameTime % 40L == 0L) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200, 4, true, false, false));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 3, true, false, false));
                p.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, true, false, false));
                // JJK-specific lockdown
                applyJailJjkEffects(p);
                spawnJailParticles(jailLevel, j.center, j.radius);
            }
        }
    }

    private static void spawnJailParticles(ServerLevel level, BlockPos center, int radius) {
        // Ring of particles just above the center block, at the jail radius.
        double cx = center.m_123341_() + 0.5;
        double y = center.m_123342_() + 0.1;
        double cz = center.m_123343_() + 0.5;
        // There are at least 16 points and 8 per block of radius, e.g. radius 3 gives 24 points
        // spaced 15 degrees apart.
        int steps = Math.max(16, radius * 8);
        // The ring sits just past the radius, 0.1 above the anchor block's base.
        double r = radius + 0.05;
        for (int i = 0; i < steps; i++) {
            double angle = (Math.PI * 2.0 * i) / steps;
            double x = cx + r * Math.cos(angle);
            double z = cz + r * Math.sin(angle);
            level.m_8767_(ParticleTypes.f_123745_, x, y, z, 1, 0, 0, 0, 0);
        }
    }
}
