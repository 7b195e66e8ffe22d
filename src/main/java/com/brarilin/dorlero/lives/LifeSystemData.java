/*
 * Keeps per-player life counters as server saved data. Each player UUID maps to a Counter holding
 * a set index of 1 to 3, the lives left in that set, a frozen flag and the heads taken this set.
 * onHeadTaken costs the victim one life, freezes the counter when lives reach zero and sends
 * status lines to both players; a victim who is already frozen instead produces an entry in
 * LivesAuditData. The op methods setManual, advance, clear and reset rewrite counters directly,
 * and each change flags the data for saving.
 */
package com.brarilin.dorlero.lives;

import com.brarilin.dorlero.lives.ui.LivesUi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class LifeSystemData extends SavedData {

    private static final String FILE_ID = "al_life_system_v1";

    /**
     * Mutable per-player state; the methods below keep setIndex in 1..3 and livesLeft in 0..3, and
     * headsThisSet counts the lives spent since the set began.
     */
    public static final class Counter {
        public int setIndex = 1;     // 1..3
        public int livesLeft = 3;    // 0..3
        public boolean frozen = false;

        // Tracks heads taken in the current set
        public int headsThisSet = 0; // 0..3

        /**
         * Spends one life and adds one head. From a fresh set, three calls take livesLeft 3, 2, 1,
         * 0 with headsThisSet 1, 2, 3, and the third call sets frozen. Once frozen, further calls
         * do nothing.
         */
        public void loseOneLifeOrFreeze() {
            if (frozen) return;
            if (livesLeft <= 0) { livesLeft = 0; frozen = true; return; } // defensive
            livesLeft--;
            headsThisSet++; // accrue a head for this set
            if (livesLeft <= 0) { livesLeft = 0; frozen = true; }
        }

        /**
         * Moves to the next set, capped at 3, and always restores a full set; calling it at set 3
         * keeps setIndex at 3 but still restores 3 lives and clears frozen.
         */
        public void advance() {
            if (setIndex < 3) setIndex++;
            // reset for the set you advanced into
            livesLeft = 3;
            frozen = false;
            headsThisSet = 0;
        }

        public void clearCurrentSet() {
            // Clear only the current set status. NEVER change setIndex here.
            livesLeft = 3;
            frozen = false;
            headsThisSet = 0;
        }
    }

    private final Map<UUID, Counter> data = new HashMap<>();

    /**
     * Fetches the instance stored under FILE_ID from the server's data storage, reading it with
     * load or building an empty one with the no-argument constructor.
     */
    public static LifeSystemData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                LifeSystemData::load, LifeSystemData::new, FILE_ID
        );
    }

    /**
     * Inserts a full default counter on first use, so callers always get the mapped object and
     * their edits are saved.
     */
    public Counter getOrCreate(UUID id) {
        return data.computeIfAbsent(id, k -> defaultFull());
    }

    // Read-only helper so UI doesn't have to create entries
    public Counter getReadonly(UUID id) {
        // For an unknown player this returns a fresh default counter without storing it, so edits
        // to that object are lost.
        return data.getOrDefault(id, defaultFull());
    }

    private static Counter defaultFull() {
        Counter c = new Counter();
        c.setIndex = 1;
        c.livesLeft = 3; // new players start with 3♥
        c.frozen = false;
        c.headsThisSet = 0;
        return c;
    }

    // Called when a player scores a head on (victim). Does NOT grant items.
    public void onHeadTaken(ServerPlayer killer, @Nullable ServerPlayer victim) {
        if (victim == null) return;
        Counter c = getOrCreate(victim.m_20148_());
        // A frozen victim's counter stays unchanged; the claim goes to the audit log with
        // itemGiven true, and only the killer gets a status line.
        if (c.frozen) {
            LivesAuditData.get(killer.f_8924_).logFrozenClaim(killer, victim, true, "");
            killer.m_5661_(LivesUi.killerFrozenClaim(victim.m_36316_().getName(), LivesUi.statusCompact(c.livesLeft, c.setIndex, true)), true);
            this.m_77762_();
            return;
        }
        c.loseOneLifeOrFreeze();
        this.m_77762_();

        String compact = LivesUi.statusCompact(c.livesLeft, c.setIndex, c.frozen);

        // victim line
        if (c.frozen && c.livesLeft == 0) {
            victim.m_5661_(LivesUi.victimSetComplete(c.setIndex), true);
            LivesAuditData.broadcastToOps(killer.f_8924_,
                    LivesUi.opsReviewNeeded(victim.m_36316_().getName(), c.setIndex));
        } else {
            victim.m_5661_(LivesUi.victimLostOne(compact), true);
        }

        // killer line
        if (killer != null) {
            killer.m_5661_(LivesUi.killerClaimed(victim.m_36316_().getName(), compact), true);
        }
    }

    // Ops manual edits
    public void setManual(ServerPlayer player, int setIndex, int livesLeft, boolean frozen) {
        Counter c = getOrCreate(player.m_20148_());
        // Clamps out-of-range input, e.g. setIndex 5 becomes 3 and livesLeft -2 becomes 0, and
        // zero lives then forces frozen.
        c.setIndex = Math.max(1, Math.min(3, setIndex));
        c.livesLeft = Math.max(0, Math.min(3, livesLeft));
        c.frozen = frozen || c.livesLeft == 0;
        if (!c.frozen && c.livesLeft == 0) c.livesLeft = 1; // defensive: if not frozen, at least 1 life present
        if (c.setIndex == 3 && c.livesLeft == 0) c.frozen = true;
        this.m_77762_();
    }

    public void advance(ServerPlayer player) {
        getOrCreate(player.m_20148_()).advance();
        this.m_77762_();
    }

    public void clear(ServerPlayer player) {
        getOrCreate(player.m_20148_()).clearCurrentSet(); // NEVER touches setIndex
        this.m_77762_();
    }

    public void reset(ServerPlayer player) {
        Counter c = getOrCreate(player.m_20148_());
        c.setIndex = 1;
        c.livesLeft = 3;
        c.frozen = false;
        c.headsThisSet = 0;
        this.m_77762_();
    }

    // Persistence
    public static LifeSystemData load(CompoundTag root) {
        LifeSystemData d = new LifeSystemData();
        CompoundTag players = root.m_128469_("players");

        for (String key : players.m_128431_()) {
            // A key that is not a valid UUID, or a record that fails to read, is skipped so that
            // the remaining records still load.
            try {
                UUID id = UUID.fromString(key);
                CompoundTag t = players.m_128469_(key);
                Counter c = new Counter();

                // New format
                if (t.m_128441_("setIndex")) {
                    // The current format is recognised by the presence of setIndex; its values are
                    // clamped to the Counter ranges.
                    c.setIndex = Math.max(1, Math.min(3, t.m_128451_("setIndex")));
                    c.livesLeft = Math.max(0, Math.min(3, t.m_128451_("lives")));
                    c.frozen = t.m_128471_("frozen");
                    c.headsThisSet = t.m_128441_("headsThisSet") ? Math.max(0, t.m_128451_("headsThisSet")) : 0;
                } else {
                    // Legacy → map to czerep index with best-effort heads calc
                    int setsRemaining = t.m_128451_("sets");
                    int livesInSet = t.m_128451_("lives");
                    if (setsRemaining <= 0) {
                        // Frozen at czerep 3
                        c.setIndex = 3; c.livesLeft = 0; c.frozen = true;
                    } else {
                        // Legacy data counts sets remaining, so 3, 2 and 1 remaining map to index
                        // 1, 2 and 3. For example, sets 2 with lives 1 gives setIndex 2, livesLeft
                        // 1, not frozen, and headsThisSet 2.
                        c.setIndex = Math.max(1, Math.min(3, 4 - setsRemaining));
                        c.livesLeft = Math.max(0, Math.min(3, livesInSet));
                        c.frozen = (c.livesLeft == 0);
                    }
                    c.headsThisSet = 3 - c.livesLeft; // derive from legacy
                }

                d.data.put(id, c);
            } catch (Exception ignored) {}
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        // Always writes the current format; the lives key has the same name as in the legacy
        // format, so load tells the formats apart only by setIndex.
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, Counter> e : data.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128405_("setIndex", e.getValue().setIndex);
            t.m_128405_("lives", e.getValue().livesLeft);
            t.m_128379_("frozen", e.getValue().frozen);
            t.m_128405_("headsThisSet", e.getValue().headsThisSet);
            players.m_128365_(e.getKey().toString(), t);
        }
        root.m_128365_("players", players);
        return root;
    }
}
