/*
 * Checks the lives system through the lives command and its data classes. The command tests change
 * and report a player's set, lives and status, set audit options, and check that both survive a
 * server restart, that non-ops are refused and that bad arguments give parse errors. The unit
 * tests use the counter directly for life loss, freezing and set advance, check that the audit
 * window counts wall-clock minutes, and load saved data both in the current layout and in the
 * older per-player sets and lives layout.
 */
package com.brarilin.dorlero.lives;

import static org.junit.jupiter.api.Assertions.*;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

class LivesCommandsTest {
    @Test
    void livesCommandsChangeAndReportStateThatSurvivesRestart() {
        TestHost h = new TestHost();
        h.run("join Lin", "join Ola op");
        // One run chains check, set, get, advance, set with false, and clear, and each step prints
        // its own status line.
        String out = h.out("/lives check Lin", "/lives set Lin 2 1", "/lives get Lin", "/lives advance Lin",
                "/lives set Lin 3 0 false", "/lives clear Lin");
        assertTrue(out.contains("Lin: ❤❤❤  ■■■  (Set 1/3 • 3/3 lives)"), out);
        // Set 2 with 1 life shows one full heart of three and two filled squares of three.
        assertTrue(out.contains("Lin: ❤♡♡  ■■□  (Set 2/3 • 1/3 lives)  [Set]"), out);
        // Advancing from set 2 moves to set 3 and refills to 3 lives.
        assertTrue(out.contains("Lin: ❤❤❤  ■□□  (Set 3/3 • 3/3 lives)  [Advanced]"), out);
        // Setting 0 lives marks the player PENDING.
        assertTrue(out.contains("Lin: ♡♡♡  ■□□  (Set 3/3 • 0/3 lives)  PENDING  [Set]"), out);
        // Clearing refills the lives but keeps set 3.
        assertTrue(out.contains("Lin: ❤❤❤  ■□□  (Set 3/3 • 3/3 lives)  [Cleared]"), out);
        out = h.out("/lives audit notify false", "/lives audit retention 9", "/lives audit purge", "/lives audit list",
                "/lives audit since 5", "/lives audit list Lin");
        assertTrue(out.contains("Frozen-claim OP notify: false") && out.contains("Audit retention set to 9 days.")
                && out.contains("Audit log purged.") && out.contains("No frozen-head claims recorded.")
                && out.contains("No entries in last 5 minutes.") && out.contains("No entries for query: Lin"), out);
        // After restart, Lin's set 2 with 2 lives and the audit options are still there.
        h.run("/lives set Lin 2 2", "restart", "join Ola", "join Lin");
        assertTrue(h.out("as Ola", "/lives check Lin").contains("Lin: ❤❤♡  ■■□  (Set 2/3 • 2/3 lives)"));
        LivesAuditData audit = LivesAuditData.get(h.console.server());
        assertFalse(audit.isNotify());
        assertEquals(9, audit.getRetentionDays());
        // Reset returns to set 1 with full lives.
        assertTrue(h.out("/lives reset Lin").contains("(Set 1/3 • 3/3 lives)  [Reset]"));
    }

    @Test
    void auditSinceCountsRealTimeSoAnEntryFromAnEarlierRunIsNotRecent() {
        LivesAuditData.Entry old = new LivesAuditData.Entry();
        old.id = 1;
        old.tick = 50_000;
        // The entry's tick is large, but its wall-clock time is 10 minutes ago, outside the
        // 5-minute window.
        old.epochMs = System.currentTimeMillis() - 10 * 60_000L;
        old.killerId = old.victimId = UUID.randomUUID();
        CompoundTag t = new CompoundTag();
        ListTag entries = new ListTag();
        entries.add(old.toTag());
        t.m_128365_("entries", entries);
        assertTrue(LivesAuditData.load(t).listSinceMinutes(100, 5).isEmpty());
    }

    @Test
    void nonOpsAreRefusedAndBadArgumentsGiveParseErrors() {
        TestHost h = new TestHost();
        // A non-op sees both commands as unknown.
        assertTrue(h.out("join Pip", "/lives check Pip", "/aloot region list").contains("Unknown command"));
        h.run("join Op op");
        // The set index must be from 1 to 3, and the since window must be at least 1.
        String out = h.out("/lives set Pip 2 4", "/lives check Nobody", "/lives audit since 0");
        assertTrue(out.contains("Integer must not be more than 3, found 4"), out);
        assertTrue(out.contains("No player was found"), out);
        assertTrue(out.contains("Integer must not be less than 1, found 0"), out);
        // The console can run the command without an op player.
        assertTrue(h.out("console /lives check Pip").contains("[console] Pip: ❤❤❤"));
    }

    @Test
    void lifeLossFreezesAtZeroAndAdvanceRefills() {
        LifeSystemData.Counter c = new LifeSystemData.Counter();
        // Two losses leave 1 of 3 lives and 2 heads this set, still not frozen.
        c.loseOneLifeOrFreeze();
        c.loseOneLifeOrFreeze();
        assertEquals(1, c.livesLeft);
        assertEquals(2, c.headsThisSet);
        assertFalse(c.frozen);
        c.loseOneLifeOrFreeze();
        assertTrue(c.frozen);
        // A loss while frozen leaves lives at 0 and heads at 3.
        c.loseOneLifeOrFreeze();
        assertEquals(0, c.livesLeft);
        assertEquals(3, c.headsThisSet);
        // Advance refills lives and clears frozen; from set 1, three calls stop at set 3.
        c.advance();
        c.advance();
        c.advance();
        assertEquals(3, c.setIndex);
        assertEquals(3, c.livesLeft);
        assertFalse(c.frozen);
    }

    @Test
    void savedDataRoundTripsAndReadsTheLegacyLayout() {
        LifeSystemData d = new LifeSystemData();
        UUID id = UUID.randomUUID();
        d.getOrCreate(id).loseOneLifeOrFreeze();
        // After one loss, the round trip through save and load keeps 2 lives and 1 head.
        LifeSystemData back = LifeSystemData.load(d.m_7176_(new CompoundTag()));
        assertEquals(2, back.getReadonly(id).livesLeft);
        assertEquals(1, back.getReadonly(id).headsThisSet);

        // The older layout keeps sets and lives per player id; heads come out as 3 minus lives,
        // here 2, and a key that is not a UUID is skipped.
        CompoundTag legacy = new CompoundTag(), players = new CompoundTag(), t = new CompoundTag();
        t.m_128405_("sets", 2);
        t.m_128405_("lives", 1);
        players.m_128365_(id.toString(), t);
        players.m_128365_("not-a-uuid", new CompoundTag());
        legacy.m_128365_("players", players);
        LifeSystemData.Counter c = LifeSystemData.load(legacy).getReadonly(id);
        assertEquals(2, c.setIndex);
        assertEquals(1, c.livesLeft);
        assertEquals(2, c.headsThisSet);
    }
}
