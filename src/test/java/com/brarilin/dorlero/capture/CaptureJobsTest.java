/*
 * Drives the capture flow through the test host. A faction_red captor kills a faction_blue victim
 * into a ghost, uses a capture tether on it to start an escort, and delivers it into the captor's
 * base to jail it. setup, ghost and capture are shared steps, p reads players from the server, and
 * cooldown registers the outside effect that jailed players receive. Tests count ticks from these
 * steps, so the helpers' own tick steps are part of every timing.
 */
package com.brarilin.dorlero.capture;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.loot.LootSessionManager;

import host.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

/** The capture jobs as a player runs them from the console: capture, escort, delivery, jail, seal, client jail time, settings. */
class CaptureJobsTest {
    /** Killer (already holding an iron sword in slot 0) hits the victim four times: the last hit is lethal, the victim a ghost. */
    static String ghost(TestHost h, String killer, String victim) {
        // The hits are 11 ticks apart, and the fourth is expected to kill.
        return h.out("as " + killer, "attack " + victim, "tick 11", "attack " + victim, "tick 11", "attack " + victim, "tick 11", "attack " + victim);
    }

    /** Captor red (op, sword), victim blue, an ally blue; red's base at 100 64 0; the captor stands at 0 64 3. */
    static void setup(TestHost h, String captor, String victim, String ally) {
        // The outside effect is registered before anyone joins, so it exists before any capture.
        cooldown();
        // The captor adds the base from 100 64 0 with radius 10 and then returns to 0 64 3,
        // outside the base.
        h.run("join " + captor + " op", "join " + victim, "join " + ally, "as " + captor, "console /give " + captor + " minecraft:iron_sword",
                "/tag " + captor + " add faction_red", "/tag " + victim + " add faction_blue", "/tag " + ally + " add faction_blue",
                "/tp 100 64 0", "/capturebase add faction_red 10 Keep", "/tp 0 64 3");
    }

    /** Ghost, then the captor sneaks and uses a tether from slot 1 on it. */
    static String capture(TestHost h, String captor, String victim) {
        ghost(h, captor, victim);
        // The tether goes to slot 1, and the captor sneaks before using it on the ghost.
        return h.out("console /give " + captor + " dorlero:capture_tether", "slot 1", "sneak", "use on " + victim);
    }

    static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    /** The other mod's endless jail cooldown effect, registered as that mod would. */
    static MobEffect cooldown() {
        ResourceLocation id = new ResourceLocation("jujutsucraft", "cooldown_time");
        // Registers only when the id is absent, so repeated calls do not add it twice. The empty
        // anonymous subclass is there because the MobEffect constructor is protected.
        if (!BuiltInRegistries.MOB_EFFECT.m_7804_(id)) BuiltInRegistries.MOB_EFFECT.register(id, new MobEffect(MobEffectCategory.HARMFUL, 0) {});
        return BuiltInRegistries.MOB_EFFECT.m_7745_(id);
    }

    @Test
    void tetherOnGhostStartsEscortAnnouncesAndIsUsedUp() {
        TestHost h = new TestHost();
        setup(h, "CjAnn", "CjBob", "CjCat");
        // CjDan has no faction tag and still hears the announcement under the default audience.
        h.run("join CjDan");
        String out = capture(h, "CjAnn", "CjBob");
        assertTrue(out.contains("[CjAnn] You have captured CjBob. Escort them to your base to claim their head."), out);
        assertTrue(out.contains("[CjBob] You are being captured by CjAnn! Your allies must revive you or defeat your captor."), out);
        for (String who : new String[] {"CjAnn", "CjBob", "CjCat", "CjDan"}) assertTrue(out.contains("[" + who + "] CjBob is being captured by CjAnn!"), out);
        assertFalse(h.out("inv").contains("capture_tether"));
        assertTrue(CaptureEscortManager.isCaptured(p(h, "CjBob")));
    }

    @Test
    void escortPullsVictimAlongPingsAlliesGlowsAndEndsWhenCaptorDies() {
        TestHost h = new TestHost();
        setup(h, "CjEve", "CjFay", "CjGus");
        capture(h, "CjEve", "CjFay");
        ServerPlayer fay = p(h, "CjFay");
        h.run("/tp 0 64 20", "tick 1");
        // When the captor moves beyond the leash, the victim is pulled to half a block short of it
        // along z: 19.5 for a captor at 20.
        assertEquals(19.5, fay.m_20189_(), 1e-9);
        h.run("/tp 5 70 5 minecraft:the_nether", "tick 1");
        // The victim follows the captor into f_46429_.
        assertEquals(Level.f_46429_, p(h, "CjFay").m_9236_().m_46472_());
        String out = h.out("/tp 0 64 20 minecraft:overworld", "tick 597");
        assertFalse(out.contains("is captured in"), out);
        out = h.out("tick 1");
        // Allies are pinged once the escort reaches 600 ticks: 1 + 1 + 597 + 1.
        assertTrue(out.contains("[CjGus] CjFay is captured in an unknown district."), out);
        ServerPlayer eve = p(h, "CjEve");
        h.run("tick 199");
        assertFalse(eve.m_21023_(MobEffects.f_19619_));
        h.run("tick 1");
        // The captor gains f_19619_ at 800 ticks into the escort (600 + 199 + 1), lasting 200
        // ticks.
        assertEquals(200, eve.m_21124_(MobEffects.f_19619_).m_19557_());
        out = h.out("/kill CjEve", "tick 1");
        assertTrue(out.contains("[CjFay] CjEve died. The capture has ended."), out);
        // The captor's death ends the capture, and the victim goes back to a 15-second ghost
        // timer.
        assertTrue(out.contains("[CjFay actionbar] You are a ghost... 15s"), out);
        assertFalse(CaptureEscortManager.isCaptured(p(h, "CjFay")));
    }

    @Test
    void deliveryGivesHeadToKillerJailsDoubleForWardenAndLeavesNoPausedGhostTimer() {
        TestHost h = new TestHost();
        setup(h, "CjHal", "CjIda", "CjJon");
        h.run("join CjKim op", "/tag CjKim add faction_red", "/tag CjKim add Warden", "/capture set jail 60");
        ghost(h, "CjHal", "CjIda");
        // CjKim, not the killer, tethers the ghost and stops at 91 64 0, 9 blocks from the base
        // centre and inside its radius of 10.
        String out = h.out("as CjKim", "console /give CjKim dorlero:capture_tether", "/tp 1 64 1", "sneak", "use on CjIda", "/tp 91 64 0", "tick 1");
        // A Warden's sentence is double the 60 seconds set.
        assertTrue(out.contains("[CjKim] You successfully delivered CjIda to your base. As a Warden, you have sentenced them for 2 minutes."), out);
        assertTrue(out.contains("[CjIda] You have been imprisoned at your enemy's base for 2 minutes because your captor is a Warden."), out);
        // The head goes to the killer CjHal, not to the delivering captor.
        assertTrue(h.out("as CjHal", "inv").contains("CjIda's Head"));
        ServerPlayer ida = p(h, "CjIda");
        // The prisoner is placed at the centre of the base's block, x 100.5 and z 0.5.
        assertEquals(100.5, ida.m_20185_(), 1e-9);
        assertEquals(0.5, ida.m_20189_(), 1e-9);
        CaptureJailData.JailEntry j = CaptureJailData.get(h.console.server()).get(ida.m_20148_());
        // Two minutes are 2400 ticks between now and the release time.
        assertEquals(2400, j.releaseAtGameTime - h.console.server().m_129783_().m_46467_());
        // The escort's pause of the ghost timer ended with the delivered session: the next ghost session runs out.
        ghost(h, "CjHal", "CjIda");
        assertTrue(LootSessionManager.isGhost(ida));
        // 301 ticks pass the 15-second (300-tick) ghost timer, which would not run out if the
        // escort's pause had stayed.
        h.run("tick 301");
        assertFalse(LootSessionManager.isGhost(ida));
    }

    @Test
    void jailedPlayerGetsEffectsIsPulledBackCannotActAndIsReleasedAfterRestart() {
        TestHost h = new TestHost();
        setup(h, "CjLou", "CjMia", "CjNed");
        capture(h, "CjLou", "CjMia");
        // 95 64 0 is inside the base, so one tick delivers. The gravestone and preset scroll given
        // to the prisoner are used later to check blocked actions.
        h.run("/capture set jail 60", "/tp 95 64 0", "tick 1", "console /give CjMia dorlero:gravestone", "console /give CjMia dorlero:preset_scroll", "tick 40");
        ServerPlayer mia = p(h, "CjMia");
        // After 40 ticks in jail the prisoner carries f_19597_ at amplifier 4, plus f_19599_ and
        // f_19613_.
        assertEquals(4, mia.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(mia.m_21023_(MobEffects.f_19599_) && mia.m_21023_(MobEffects.f_19613_));
        h.run("/tp CjMia 120 64 0", "tick 1");
        // Teleporting out of the base puts the prisoner back at its centre.
        assertEquals(100.5, mia.m_20185_(), 1e-9);
        h.run("/tp CjMia 0 64 0 minecraft:the_nether", "tick 1");
        assertEquals(Level.f_46428_, p(h, "CjMia").m_9236_().m_46472_());
        // As the prisoner, the attack, the block break and the item uses are all expected to fail.
        String out = h.out("as CjMia", "sneak off", "attack CjLou", "break 100 63 2", "use block 100 63 2", "slot 1", "use");
        assertTrue(out.contains("[host] block at 100 63 2: minecraft:stone"), out);
        assertFalse(out.contains("Hold the weapon"), out);
        assertTrue(h.console.server().m_129783_().m_8055_(new BlockPos(100, 64, 2)).m_60795_());
        // CjLou's health staying at 20 shows the attack did nothing.
        assertEquals(20f, p(h, "CjLou").m_21223_());
        h.run("restart", "join CjLou", "join CjMia");
        // Jail state survives a restart.
        assertTrue(CaptureEscortManager.isJailed(p(h, "CjMia")));
        out = h.out("tick 1200");
        // The 1200 ticks, which are the 60 seconds set, end the jail after the restart.
        assertTrue(out.contains("[CjMia] You have been released from captivity."), out);
        assertFalse(p(h, "CjMia").m_21023_(MobEffects.f_19597_));
    }

    @Test
    void releaseSealFreesJailedPlayerClearsEffectsAndIsUsedUp() {
        TestHost h = new TestHost();
        setup(h, "CjOla", "CjPim", "CjQin");
        capture(h, "CjOla", "CjPim");
        h.run("/tp 95 64 0", "tick 40", "console /give CjQin dorlero:prison_release_talisman 2");
        // Jailing also applies the outside cooldown effect, which the release is expected to
        // clear.
        assertTrue(p(h, "CjPim").m_21023_(cooldown()));
        String out = h.out("as CjQin", "use on CjPim", "inv");
        assertTrue(out.contains("[CjQin] You are freed CjPim from captivity."), out);
        assertTrue(out.contains("[CjPim] You have been freed from captivity by CjQin"), out);
        // Of the two talismans, the release uses up one.
        assertTrue(out.contains("1 dorlero:prison_release_talisman"), out);
        ServerPlayer pim = p(h, "CjPim");
        assertFalse(CaptureEscortManager.isJailed(pim));
        assertFalse(pim.m_21023_(MobEffects.f_19597_) || pim.m_21023_(MobEffects.f_19613_) || pim.m_21023_(cooldown()));
    }

    @Test
    void jailTimeRunningOutWhileOfflineReleasesOnReturn() {
        TestHost h = new TestHost();
        setup(h, "CjAby", "CjBen", "CjCal");
        capture(h, "CjAby", "CjBen");
        h.run("/capture set jail 60", "/tp 95 64 0", "tick 40");
        assertTrue(p(h, "CjBen").m_21023_(cooldown()));
        // The jail time runs out while the prisoner is offline, and the release happens on the
        // first tick after rejoining.
        String out = h.out("as CjBen", "leave", "tick 1200", "join CjBen", "tick 1");
        assertTrue(out.contains("[CjBen] You have been released from captivity."), out);
        assertFalse(CaptureEscortManager.isJailed(p(h, "CjBen")) || p(h, "CjBen").m_21023_(cooldown()));
    }

    @Test
    void jailTimeReachesClientAndShowsOnLookedAtNametagUntilReleased() {
        TestHost h = new TestHost();
        setup(h, "CjRex", "CjSue", "CjTim");
        capture(h, "CjRex", "CjSue");
        // CjTim stands 2.5 blocks from the prisoner's jail spot along z and looks toward it.
        h.run("/capture set jail 60", "/tp 95 64 0", "tick 1", "/tp CjTim 100.5 64 3", "as CjTim", "sneak off", "look 180 0", "tick 40", "net");
        String out = h.out("tick 20", "net", "render");
        assertTrue(out.contains("[net] dorlero:main #1 JailTimeS2C PLAY_TO_CLIENT [CjTim] handled"), out);
        // About 61 ticks into a 1200-tick jail, roughly 57 seconds remain, so the tag reads a
        // value in the fifties.
        assertTrue(out.matches("(?s).*\\[render\\] nametag CjSue Jail: 5\\ds.*"), out);
        // Looking away removes the label.
        assertFalse(h.out("look 0 0", "tick 1", "render").contains("Jail:"));
        // By now 1202 ticks have passed, so the jail is over and no label remains.
        assertFalse(h.out("look 180 0", "tick 1140", "render").contains("Jail:"));
    }

    @Test
    void captureSettingsChangeLeashAnnouncementAndAudience() {
        TestHost h = new TestHost();
        setup(h, "CjUma", "CjVic", "CjWes");
        h.run("join CjXia", "join CjYul", "as CjUma", "/tag CjYul add faction_green", "/capture set leash 20", "/capture set audience rival");
        String out = capture(h, "CjUma", "CjVic");
        // With the rival audience, blue CjWes and green CjYul hear the capture, while untagged
        // CjXia does not.
        assertTrue(out.contains("[CjWes] CjVic is being captured") && out.contains("[CjYul] CjVic is being captured"), out);
        assertFalse(out.contains("[CjXia] CjVic is being captured"), out);
        h.run("/tp 0 64 18", "tick 1");
        // At 17.5 blocks the victim is inside the 20-block leash and stays at z 0.5.
        assertEquals(0.5, p(h, "CjVic").m_20189_(), 1e-9);
        h.run("join CjZed", "console /give CjZed minecraft:iron_sword", "as CjUma", "/tag CjZed add faction_red", "/tag CjXia add faction_blue",
                "/capture set announce false", "/capture set leash 8");
        out = capture(h, "CjZed", "CjXia");
        // With announcements off, only the captor's own message appears.
        assertTrue(out.contains("You have captured CjXia") && !out.contains("CjXia is being captured"), out);
        h.run("as CjUma", "/tp CjZed 0 64 18", "tick 1");
        // With the leash at 8, the same 17.5-block gap is too long, so the victim is pulled to
        // 17.5, half a block short of the captor.
        assertEquals(17.5, p(h, "CjXia").m_20189_(), 1e-9);
    }
}
