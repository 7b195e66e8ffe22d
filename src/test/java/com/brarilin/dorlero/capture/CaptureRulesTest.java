/*
 * Checks the rules behind capture through a TestHost that runs scripted player and console
 * commands and returns the chat and action-bar lines they print. Each test builds its own host.
 * Factions come from faction_* player tags, and capture bases come from /capturebase or from
 * direct calls on CaptureBaseData. The base test asks CaptureBaseData which base serves a
 * position. The refusal and end-path tests read the replies and CaptureEscortManager.isCaptured.
 * The jail and seal tests write entries into CaptureJailData, then tick the host or use an item.
 */
package com.brarilin.dorlero.capture;

import static com.brarilin.dorlero.capture.CaptureJobsTest.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/** The rules the capture jobs rest on: faction and base matching, refusals, audience, leash, end paths, jail time, seal. */
class CaptureRulesTest {
    @Test
    void baseIsNearestOfCaptorsFactionInItsDimension() {
        TestHost h = new TestHost();
        CaptureBaseData d = CaptureBaseData.get(h.console.server().m_129783_());
        // Red bases sit at x=0 (West) and x=50 (East) in Level.f_46428_, and at x=30 (Hell) in
        // Level.f_46429_; the Blue base at x=30 belongs to another faction and acts as a
        // distractor.
        CaptureBaseData.Base west = d.addBase("faction_r1", Level.f_46428_, new BlockPos(0, 64, 0), 5, "West");
        CaptureBaseData.Base east = d.addBase("faction_r1", Level.f_46428_, new BlockPos(50, 64, 0), 5, "East");
        CaptureBaseData.Base hell = d.addBase("faction_r1", Level.f_46429_, new BlockPos(30, 64, 0), 5, "Hell");
        d.addBase("faction_b1", Level.f_46428_, new BlockPos(30, 64, 0), 5, "Blue");
        // From x=20, West is 20 blocks away and East 30, so West wins; Hell and Blue are at least
        // as close by coordinates but are skipped for their dimension and faction.
        assertSame(west, d.nearestForFaction("faction_r1", Level.f_46428_, new BlockPos(20, 64, 0)));
        // From x=30, East (20 away) beats West (30 away), while Blue at distance 0 is ignored
        // because its faction differs.
        assertSame(east, d.nearestForFaction("faction_r1", Level.f_46428_, new BlockPos(30, 64, 0)));
        // Only Hell lies in Level.f_46429_, so it is returned even though West, in the other
        // dimension, sits exactly at the query position.
        assertSame(hell, d.nearestForFaction("faction_r1", Level.f_46429_, new BlockPos(0, 64, 0)));
        // A faction with no base gets null rather than another faction's base.
        assertNull(d.nearestForFaction("faction_g1", Level.f_46428_, BlockPos.ZERO));
    }

    @Test
    void captureIsRefusedWithoutFactionBaseOrWhenEitherSideIsTaken() {
        TestHost h = new TestHost();
        // CrAda and CrCid share faction_rr, while CrBen and CrDot share faction_bb; the only
        // faction_rr base is added while standing in minecraft:the_nether, and CrAda then returns
        // to the overworld, where its faction has no base.
        h.run("join CrAda op", "join CrBen", "join CrCid op", "join CrDot", "as CrAda", "console /give CrAda minecraft:iron_sword",
                "/tag CrAda add faction_rr", "/tag CrCid add faction_rr", "/tag CrBen add faction_bb", "/tag CrDot add faction_bb",
                "/tp 0 64 0 minecraft:the_nether", "/capturebase add faction_rr 10 Hell", "/tp 0 64 3 minecraft:overworld");
        String out = capture(h, "CrAda", "CrBen");
        assertTrue(out.contains("[CrAda actionbar] No capture base configured for your faction in this dimension."), out);
        h.run("/tag CrAda remove faction_rr");
        // Once the tag is removed, the no-faction message replaces the no-base one.
        out = h.out("use on CrBen", "inv");
        assertTrue(out.contains("[CrAda actionbar] You do not have a faction—cannot capture."), out);
        // The refused use leaves exactly one capture tether in the inventory.
        assertTrue(out.contains("1 dorlero:capture_tether"), out);
        assertFalse(CaptureEscortManager.isCaptured(p(h, "CrBen")));
        // With a base the captor takes the ghost; another captor on it, and the captor on a second ghost, are refused.
        h.run("/tag CrAda add faction_rr", "/tp 100 64 0", "/capturebase add faction_rr 10 Keep", "/tp 0 64 3", "slot 1", "sneak", "use on CrBen");
        // CrCid is in the same faction and holds its own tether, but it is refused because CrBen
        // already has a captor.
        out = h.out("as CrCid", "console /give CrCid dorlero:capture_tether", "sneak", "use on CrBen");
        assertTrue(out.contains("[CrCid actionbar] This player is already being captured."), out);
        // With its faction tag gone, CrDot can later be taken without an announcement; CrAda
        // switches back to slot 0 for the next step.
        h.run("/tag CrDot remove faction_bb", "as CrAda", "slot 0");
        ghost(h, "CrAda", "CrDot");
        // CrAda is still escorting CrBen, gets a fresh tether and targets CrDot; the refusal is
        // about the captor, not the victim.
        out = h.out("console /give CrAda dorlero:capture_tether", "slot 1", "sneak", "use on CrDot");
        assertTrue(out.contains("[CrAda actionbar] You are already escorting someone."), out);
        // A victim with no faction: the escort starts, but no announcement goes out.
        out = h.out("as CrCid", "sneak", "use on CrDot");
        // CrCid's earlier attempt was refused, so it escorts no one and can take CrDot; the single
        // assertion requires the private confirmation and also the absence of any announcement
        // line.
        assertTrue(out.contains("[CrCid] You have captured CrDot.") && !out.contains("CrDot is being captured"), out);
    }

    @Test
    void escortEndsWhenCaptorOrVictimLeaves() {
        TestHost h = new TestHost();
        setup(h, "CrHan", "CrIvo", "CrJes");
        // CrJes moves from faction_blue to faction_red and gets a sword, so it can act as a second
        // captor against CrKev in faction_blue.
        h.run("join CrKev", "as CrHan", "console /give CrJes minecraft:iron_sword", "/tag CrJes remove faction_blue",
                "/tag CrJes add faction_red", "/tag CrKev add faction_blue");
        capture(h, "CrHan", "CrIvo");
        capture(h, "CrJes", "CrKev");
        // One tick after the captor leaves, the victim is told and is a ghost again, with 14
        // seconds on its action bar.
        String out = h.out("as CrHan", "leave", "tick 1");
        assertTrue(out.contains("[CrIvo] Your captor is gone. The capture has ended."), out);
        assertTrue(out.contains("[CrIvo actionbar] You are a ghost... 14s"), out);
        // When the victim leaves instead, the captor gets the shorter end message without any
        // tick.
        out = h.out("as CrKev", "leave");
        assertTrue(out.contains("[CrJes] The capture has ended."), out);
        assertFalse(CaptureEscortManager.isCaptured(p(h, "CrIvo")));
    }

    @Test
    void jailLastsUntilItsReleaseTickAndShowsWholeSecondsLeft() {
        TestHost h = new TestHost();
        h.run("join CrKai");
        MinecraftServer server = h.console.server();
        ServerPlayer kai = p(h, "CrKai");
        CaptureJailData jail = CaptureJailData.get(server);
        long now = server.m_129783_().m_46467_();
        // The jail is given radius 0 and a release tick 59 ticks after now.
        jail.jailPlayer(kai.m_20148_(), Level.f_46428_, new BlockPos(0, 63, 0), 0, now + 59);
        CaptureJailData.JailEntry j = jail.get(kai.m_20148_());
        // The stored radius is 1, not the 0 that was passed in.
        assertEquals(1, j.radius);
        // 59 ticks left gives 2 whole seconds (59/20 rounded down); 19 ticks left gives 0, and a
        // time past the release tick also gives 0, not a negative number.
        assertEquals(2, jail.getRemainingSeconds(j, now));
        assertEquals(0, jail.getRemainingSeconds(j, now + 40));
        assertEquals(0, jail.getRemainingSeconds(j, now + 60));
        // After 58 ticks the clock is one short of the release tick, so the player is still
        // jailed; the 59th tick releases it.
        assertFalse(h.out("tick 58").contains("released"));
        assertTrue(CaptureEscortManager.isJailed(kai));
        assertTrue(h.out("tick 1").contains("[CrKai] You have been released from captivity."));
        assertFalse(CaptureEscortManager.isJailed(kai));
    }

    @Test
    void sealIsRefusedOnFreePlayerAndDoesNothingInOtherHands() {
        TestHost h = new TestHost();
        h.run("join CrLia op", "join CrMo", "as CrLia", "console /give CrLia dorlero:prison_release_talisman");
        ServerPlayer lia = p(h, "CrLia");
        ServerPlayer mo = p(h, "CrMo");
        PlayerInteractEvent.EntityInteract free = new PlayerInteractEvent.EntityInteract(lia, InteractionHand.MAIN_HAND, mo);
        // post returns false: the talisman's refusal on a free player does not cancel the
        // interaction event.
        assertFalse(MinecraftForge.EVENT_BUS.post(free));
        String out = h.out("use on CrMo", "inv");
        // The refusal keeps the talisman in the inventory.
        assertTrue(out.contains("[CrLia actionbar] This player is not currently jailed.") && out.contains("1 dorlero:prison_release_talisman"), out);
        CaptureJailData jail = CaptureJailData.get(h.console.server());
        // Long.MAX_VALUE as the release tick keeps CrMo jailed for the rest of the test.
        jail.jailPlayer(mo.m_20148_(), Level.f_46428_, BlockPos.ZERO, 5, Long.MAX_VALUE);
        // Slot 1 takes the talisman out of the main hand, so this use must leave the jail
        // untouched.
        out = h.out("slot 1", "use on CrMo");
        assertFalse(out.contains("freed"), out);
        assertTrue(jail.isJailed(mo));
    }
}
