/*
 * Keeps an audit trail, as server saved data, of head claims against frozen players.
 * logFrozenClaim builds an Entry from the killer's and victim's identities and the killer's
 * position, appends it to a deque, prunes old entries and, if enabled, alerts ops. Entries are
 * appended with rising ids and timestamps and pruned from the front, so the deque stays ordered
 * oldest first. The list methods read that deque, while setNotify, setRetentionDays and purgeAll
 * change settings or content and flag the data for saving.
 */
package com.brarilin.dorlero.lives;

import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public final class LivesAuditData extends SavedData {
    private static final String FILE_ID = "al_lives_audit_v1";

    public static final class Entry {
        public int id;                  // sequential
        public long tick;               // server ticks
        public long epochMs;            // real time
        public UUID killerId;           // who took the head
        public String killerName;
        public UUID victimId;
        public String victimName;
        public String dim;              // dimension location
        public int x, y, z;             // killer position
        public String reason;           // "FROZEN_HEAD"
        public boolean itemGiven;
        public String notes;            // free-text

        /**
         * Null strings are written as empty strings, so a reloaded entry holds empty text rather
         * than null in those fields.
         */
        public CompoundTag toTag() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128356_("tick", tick);
            t.m_128356_("epoch", epochMs);
            t.m_128362_("killerId", killerId);
            t.m_128359_("killerName", killerName == null ? "" : killerName);
            t.m_128362_("victimId", victimId);
            t.m_128359_("victimName", victimName == null ? "" : victimName);
            t.m_128359_("dim", dim == null ? "" : dim);
            t.m_128405_("x", x); t.m_128405_("y", y); t.m_128405_("z", z);
            t.m_128359_("reason", reason == null ? "" : reason);
            t.m_128379_("itemGiven", itemGiven);
            t.m_128359_("notes", notes == null ? "" : notes);
            return t;
        }
        public static Entry fromTag(CompoundTag t) {
            Entry e = new Entry();
            e.id = t.m_128451_("id");
            e.tick = t.m_128454_("tick");
            e.epochMs = t.m_128454_("epoch");
            e.killerId = t.m_128342_("killerId");
            e.killerName = t.m_128461_("killerName");
            e.victimId = t.m_128342_("victimId");
            e.victimName = t.m_128461_("victimName");
            e.dim = t.m_128461_("dim");
            e.x = t.m_128451_("x"); e.y = t.m_128451_("y"); e.z = t.m_128451_("z");
            e.reason = t.m_128461_("reason");
            e.itemGiven = t.m_128471_("itemGiven");
            e.notes = t.m_128461_("notes");
            return e;
        }
    }

    /**
     * Oldest entry at the front and newest at the back; pruning from the front relies on this
     * order.
     */
    private final Deque<Entry> entries = new ArrayDeque<>();
    /**
     * Id handed to the next claim; it rises by one per claim and restarts at 1 after purgeAll.
     */
    private int nextId = 1;
    private int retentionDays = 30;   // keep last 30 days by default
    private boolean notifyOps = true; // alert all OPs when a claim is logged

    public static LivesAuditData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(LivesAuditData::load, LivesAuditData::new, FILE_ID);
    }

    /**
     * Sends msg to each online player who passes the permission check at level 2; this passes
     * false as the display flag, whereas LifeSystemData passes true for its personal status lines.
     */
    public static void broadcastToOps(MinecraftServer server, Component msg) {
        server.m_6846_().m_11314_().stream()
                .filter(p -> p.m_20310_(2))
                .forEach(p -> p.m_5661_(msg, false));
    }

    public void logFrozenClaim(ServerPlayer killer, ServerPlayer victim, boolean itemGiven, String notes) {
        Entry e = new Entry();
        e.id = nextId++;
        e.tick = killer.f_8924_.m_129921_();
        e.epochMs = System.currentTimeMillis();
        e.killerId = killer.m_20148_();
        e.killerName = killer.m_36316_().getName();
        e.victimId = victim.m_20148_();
        e.victimName = victim.m_36316_().getName();
        e.dim = killer.m_9236_().m_46472_().m_135782_().toString();
        e.x = killer.m_20183_().m_123341_(); e.y = killer.m_20183_().m_123342_(); e.z = killer.m_20183_().m_123343_();
        e.reason = "FROZEN_HEAD";
        e.itemGiven = itemGiven;
        e.notes = notes == null ? "" : notes;

        // Pruning runs right after the append, so the new entry counts toward the 5000-entry cap.
        entries.addLast(e);
        pruneByRetention(killer.f_8924_.m_129921_());
        m_77762_();

        if (notifyOps) {
            broadcastToOps(killer.f_8924_,
                    Component.m_237113_("[Lives] Frozen-claim by " + e.killerName +
                            " against " + e.victimName + " @ " + e.dim + " (" + e.x + "," + e.y + "," + e.z + ")"));
        }
    }

    public List<Entry> listRecent(int limit) {
        // Sorts by id, largest first, so the newest claims come first; a limit below 1 is raised
        // to 1.
        return entries.stream()
                .sorted(Comparator.comparingInt((Entry a) -> a.id).reversed())
                .limit(Math.max(1, limit))
                .collect(Collectors.toList());
    }

    public List<Entry> listByPlayer(String nameLower, int limit) {
        // Matching is a case-insensitive substring test on either name, so "ali" matches both
        // Alice and Natalie. Results keep deque order, oldest first, and stop at the limit.
        final String n = nameLower.toLowerCase(Locale.ROOT);
        return entries.stream()
                .filter(e -> (e.killerName != null && e.killerName.toLowerCase(Locale.ROOT).contains(n))
                || (e.victimName != null && e.victimName.toLowerCase(Locale.ROOT).contains(n)))
                .limit(Math.max(1,limit)).collect(Collectors.toList());
    }

    public List<Entry> listSinceMinutes(long nowTick, int minutes) {
        // Counted in real time, as retention is: the server tick count restarts at 0 with the
        // server, so entries from an earlier run would look recent. nowTick is unused.
        long minMs = System.currentTimeMillis() - minutes * 60L * 1000L;
        // For example, 15 minutes keeps entries stamped within the last 900000 ms.
        return entries.stream().filter(e -> e.epochMs >= minMs).collect(Collectors.toList());
    }

    public void purgeAll() {
        entries.clear();
        nextId = 1;
        m_77762_();
    }

    public void setNotify(boolean on) { this.notifyOps = on; m_77762_(); }
    public boolean isNotify() { return notifyOps; }

    /**
     * Clamps to 1..365 days, e.g. 0 becomes 1 and 1000 becomes 365; the new value first takes
     * effect at the next prune.
     */
    public void setRetentionDays(int days) { this.retentionDays = Math.max(1, Math.min(365, days)); m_77762_(); }
    public int getRetentionDays() { return retentionDays; }

    /**
     * Entries are oldest first, so the first loop stops at the first entry inside the window; with
     * 30 days the cutoff is now minus 2592000000 ms. The second loop then drops the oldest entries
     * until at most 5000 remain.
     */
    private void pruneByRetention(long nowTick) {
        // real-time retention; nowTick is unused
        long cutoffMs = System.currentTimeMillis() - (retentionDays * 24L * 60L * 60L * 1000L);
        while (!entries.isEmpty() && entries.peekFirst().epochMs < cutoffMs) entries.removeFirst();
        // Also cap to last 5k entries
        while (entries.size() > 5000) entries.removeFirst();
    }

    // persistence
    public static LivesAuditData load(CompoundTag t) {
        LivesAuditData d = new LivesAuditData();
        d.nextId = t.m_128451_("nextId");
        // A missing setting falls back to the same default as the field initialiser: 30 days, and
        // notifications on.
        d.retentionDays = t.m_128441_("retentionDays") ? t.m_128451_("retentionDays") : 30;
        d.notifyOps = !t.m_128441_("notifyOps") || t.m_128471_("notifyOps");
        // Type 10 selects compound tags; entries are read back in saved order, which keeps the
        // deque oldest first.
        ListTag list = t.m_128437_("entries", 10);
        for (int i = 0; i < list.size(); i++) d.entries.addLast(Entry.fromTag(list.m_128728_(i)));
        return d;
    }
    @Override
    public CompoundTag m_7176_(CompoundTag t) {
        // Writes nextId and both settings along with the entries, so ids continue from where they
        // left off after a restart.
        t.m_128405_("nextId", nextId);
        t.m_128405_("retentionDays", retentionDays);
        t.m_128379_("notifyOps", notifyOps);
        ListTag list = new ListTag();
        for (Entry e : entries) list.add(e.toTag());
        t.m_128365_("entries", list);
        return t;
    }
}
