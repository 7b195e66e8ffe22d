/*
 * Drives each movement skill worn on boots from start to finish through TestHost console lines:
 * joins, key presses, sneak taps, jumps, ticks and renders. It then checks positions, blocks,
 * flags and the printed actionbar, bossbar and render text. Every test builds a new TestHost, and
 * boots joins a player, equips iron boots imbued with one skill and returns that player. Time is
 * counted in ticks: key() spends one tick and tickTo moves to an absolute time, so each window or
 * cooldown is checked at its last refused tick and at its first allowed tick. The mark slot and
 * the HUD's bars carry over from earlier tests, so the tests that read them reset them first.
 */
package dorlero.move;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import dorlero.move.client.AbilityCooldownHud;
import host.TestHost;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;

/** Each skill from the client's key or input, through the dorlero:movement channel, to the server's result. */
class MovementSkillsTest {
    /** Joins NAME, taps sneak once and waits (so an earlier world's tap can't pair with the next), then wears boots of MOVE. */
    private static ServerPlayer boots(TestHost h, String name, String move) {
        // The lone sneak tap followed by 7 ticks matters: the shunpo test shows that taps 7 ticks
        // apart no longer pair, so this setup tap can't join a test's first tap into a double tap.
        h.run("join " + name + " op", "tick 2", "sneak", "sneak off", "tick 7",
                "/give " + name + " minecraft:iron_boots", "/move imbue " + move, "equip feet");
        // Relies on join having made NAME the console's current player, so later "as" lines must
        // switch back before this player is used again.
        return h.console.current();
    }

    /** Presses a key mapping for one tick, then lets go. */
    private static String key(TestHost h, String name) { return h.out("key " + name, "tick 1", "key " + name + " up"); }

    /**
     * The tick counter that tickTo and the cooldown and combat-lock checks measure from.
     */
    private static long now(TestHost h) { return h.console.current().m_9236_().m_46467_(); }

    /**
     * t must not be earlier than the current time, because the difference is passed as the tick
     * count; for example, now 1000 and t 1197 runs "tick 197".
     */
    private static void tickTo(TestHost h, long t) { h.run("tick " + (t - now(h))); }

    private static String block(ServerPlayer p, int x, int y, int z) {
        // Gives the id path without its namespace, so results compare against plain names such as
        // "stone" or "packed_ice".
        return BuiltInRegistries.BLOCK.m_7981_(p.m_9236_().m_8055_(new BlockPos(x, y, z)).m_60734_()).m_135815_();
    }

    private static void assertAt(ServerPlayer p, double x, double y, double z) {
        // Compares all three coordinates as one array, so a failure prints the whole position; the
        // tolerance is 1e-6.
        assertArrayEquals(new double[] {x, y, z}, new double[] {p.m_20185_(), p.m_20186_(), p.m_20189_()}, 1e-6);
    }

    @Test
    void moonwalkPushesThreeTimesInTheAirSixTicksApartAndRefillsOnTheGround() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvMoon", "moonwalk");
        h.run("jump");
        assertEquals(0.42, p.m_20184_().f_82480_, 1e-9); // the jump from the ground is not a step
        // One tick off the ground, so the following jumps count as air steps.
        h.run("tick 1");
        for (int i = 0; i < 4; i++) {
            // No tick runs between this read and the jump, so gravity doesn't enter the difference
            // and the step can be checked exactly with 1e-9.
            double vy = p.m_20184_().f_82480_;
            h.run("jump");
            // Worked case: steps 0, 1 and 2 each add exactly 0.45, and step 3 adds 0, so three
            // charges are available in one airtime.
            assertEquals(vy + (i < 3 ? 0.45 : 0), p.m_20184_().f_82480_, 1e-9, "step " + i); // the fourth finds no charge
            if (i == 0) {
                h.run("tick 1");
                double v = p.m_20184_().f_82480_;
                // Only one tick after step 0, inside the 6-tick spacing, so this jump must leave
                // the value unchanged.
                h.run("jump");
                assertEquals(v, p.m_20184_().f_82480_, 1e-9); // 6 ticks between steps
            }
            h.run("tick 6");
        }
        // Waits long enough to land; the asserted landing is what makes the next air step count
        // again.
        h.run("tick 60");
        assertTrue(p.m_20096_());
        // The jump from the ground plus one tick puts the player back in the air with charges
        // refilled.
        h.run("jump", "tick 1");
        double vy = p.m_20184_().f_82480_;
        h.run("jump");
        assertEquals(vy + 0.45, p.m_20184_().f_82480_, 1e-9);
    }

    @Test
    void wallrunAttachesBesideAWallTiltsTheCameraAndJumpDetaches() {
        TestHost h = new TestHost();
        // The foe joins first, so boots' join leaves MvWall as the current player.
        h.run("join MvWallFoe");
        ServerPlayer p = boots(h, "MvWall", "wallrun");
        h.run("tick 1");
        // With no wall near, one tick must not attach.
        assertFalse(p.isNoGravity());
        // A stone column at x 1 from y 64 to 67 beside the player at x 0.5, with yaw -90 facing +x
        // toward it.
        h.run("/setblock 1 64 0 minecraft:stone", "/setblock 1 65 0 minecraft:stone", "/setblock 1 66 0 minecraft:stone", "/setblock 1 67 0 minecraft:stone", "look -90 0", "tick 1");
        assertTrue(p.isNoGravity());
        assertTrue(ClientCameraTilt.isActive(p.m_20148_()));
        // Two renders in a row show two successive roll values as the camera eases in.
        String r = h.out("render", "render");
        assertTrue(r.contains("roll 21.6") && r.contains("roll 38.0"), r); // easing toward 90 for a wall across x
        h.run("jump", "tick 1");
        assertFalse(p.isNoGravity());
        assertFalse(ClientCameraTilt.isActive(p.m_20148_()));
        assertTrue(h.out("render").contains("roll 28.9")); // easing back to 0
        h.run("tick 3");
        assertFalse(p.isNoGravity()); // beside the wall still, but off it until clear of it
        // Teleporting away and back clears the "off until clear of it" rule, so the next tick
        // attaches again.
        h.run("/tp 5.5 64 5.5", "tick 1", "/tp 0.5 64 0.5", "tick 1");
        assertTrue(p.isNoGravity());
        // The foe's hit puts MvWall in combat; the two ticks give the seal time to drop the
        // attachment.
        h.run("as MvWallFoe", "attack MvWall", "as MvWall", "tick 2");
        assertFalse(p.isNoGravity()); // sealed by the fight
    }

    @Test
    void aWatcherDrawsAPlayerWalkingACeilingWhileLookingStraightUp() {
        TestHost h = new TestHost();
        h.run("join MvCeilFoe");
        ServerPlayer p = boots(h, "MvCeil", "wallrun");
        // The only stone is overhead at y 67, and pitch -90 looks straight up, so this attaches to
        // a ceiling with no wall beside.
        h.run("/setblock 0 67 0 minecraft:stone", "look 0 -90", "tick 1");
        assertTrue(p.isNoGravity());
        assertTrue(h.out("as MvCeilFoe", "render").contains("model MvCeil at")); // no wall beside: drawn unturned, the pose stack whole
    }

    @Test
    void shadowswapSneakDropPlacesTheMarkerAndTheNextSwapsBack() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvSwap", "shadowswap");
        // The first sneak-drop places the marker at the start point, 0.5 64 0.5; the held count of
        // 5 shows that the drop was used up by the skill.
        h.run("/give MvSwap minecraft:glass_bottle 5", "sneak", "drop", "sneak off");
        assertEquals(5, p.m_21205_().m_41613_()); // the throw was cancelled
        // From 8.5 64 3.5, the second sneak-drop swaps back to the marker; the resulting y is
        // 64.05.
        h.run("/tp 8.5 64 3.5", "tick 1", "sneak", "drop", "sneak off");
        assertAt(p, 0.5, 64.05, 0.5);
        assertEquals(5, p.m_21205_().m_41613_());
        h.run("drop");
        assertEquals(4, p.m_21205_().m_41613_()); // not sneaking: an ordinary throw
    }

    @Test
    void groundslideSneakWhileSprintingSlidesAlongTheLook() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvSlide", "groundslide");
        // A sneak tap while not sprinting must not slide, even after 13 ticks.
        h.run("sneak", "sneak off", "tick 13");
        assertAt(p, 0.5, 64, 0.5); // not sprinting
        h.run("sprint", "tick 1", "sneak", "sneak off", "tick 13", "sprint off");
        // Default yaw faces +z, so the slide must move z past 6 and leave x exactly at 0.5.
        assertTrue(p.m_20189_() > 6 && p.m_20185_() == 0.5, "z " + p.m_20189_());
    }

    @Test
    void shunpoDoubleTapWithinSixTicksOnTheGroundDashesThreeHops() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvShunpo", "shunpo");
        // The taps are exactly 6 ticks apart, still inside the window; the dash is 3 hops of 2.8
        // along z, ending at 0.5 + 8.4 = 8.9.
        h.run("sneak", "sneak off", "tick 6", "sneak", "sneak off");
        assertAt(p, 0.5, 64, 0.5 + 3 * 2.8);
        // After 30 ticks, the second pair of taps is 7 ticks apart, one too many.
        h.run("tick 30", "sneak", "sneak off", "tick 7", "sneak", "sneak off");
        assertAt(p, 0.5, 64, 0.5 + 3 * 2.8); // 7 ticks apart: too slow, and the late tap is a new first tap
        // This tap is one tick after the late tap, so the two pair up and the dash ends at 0.5 +
        // 16.8 = 17.3.
        h.run("tick 1", "sneak", "sneak off");
        assertAt(p, 0.5, 64, 0.5 + 6 * 2.8);
        // The jump and one tick put the player in the air before both taps, and in the air no dash
        // is allowed.
        h.run("tick 30", "jump", "tick 1", "sneak", "sneak off", "sneak", "sneak off");
        assertEquals(0.5 + 6 * 2.8, p.m_20189_(), 1e-6); // not in the air
    }

    @Test
    void flyingThunderPlacesAMarkAndWarpsBackWithinRange() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvMark", "flyingthunder");
        // The mark is placed at the start, 0.5 64 0.5.
        key(h, "Place Mark (slot)");
        h.run("/tp 60.5 64 0.5", "tick 1");
        // At 60 blocks the warp is refused with a message and the player stays put; at 20 blocks
        // it succeeds, so the range limit lies between 20 and 60.
        assertTrue(key(h, "Warp to Mark (slot)").contains("[MvMark actionbar] Mark too far."));
        assertEquals(60.5, p.m_20185_(), 1e-9);
        h.run("/tp 20.5 64 0.5", "tick 1");
        key(h, "Warp to Mark (slot)");
        assertAt(p, 0.5, 64, 0.5);
        assertTrue(h.out("tick 1", "render").contains("particle minecraft:enchant x8")); // the client's mark ring
    }

    @Test
    void markSlotsCycleOneTwoThreeOneAndEachKeepsItsOwnMark() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvSlots", "flyingthunder");
        for (int i = 0; i < 3 && !key(h, "Cycle Mark Slot").contains("Mark slot: 1"); i++) { } // whatever slot an earlier test left
        // Slot 1 gets a mark at the origin, and slot 2, after the cycle, gets one at x 10.5.
        key(h, "Place Mark (slot)");
        h.run("/tp 10.5 64 0.5", "tick 1");
        assertTrue(key(h, "Cycle Mark Slot").contains("[MvSlots actionbar] Mark slot: 2"));
        key(h, "Place Mark (slot)");
        assertTrue(key(h, "Cycle Mark Slot").contains("Mark slot: 3"));
        // Cycling three times from slot 1 wraps back to 1.
        assertTrue(key(h, "Cycle Mark Slot").contains("Mark slot: 1"));
        h.run("/tp 20.5 64 0.5", "tick 1");
        // Warps with slot 1's mark back to the origin.
        key(h, "Warp to Mark (slot)");
        assertAt(p, 0.5, 64, 0.5);
        key(h, "Cycle Mark Slot");
        // After cycling to slot 2 and waiting 140 ticks, the warp lands at slot 2's mark at 10.5,
        // so slot 2 kept its own mark through slot 1's warp.
        h.run("tick 140");
        key(h, "Warp to Mark (slot)");
        assertAt(p, 10.5, 64, 0.5);
    }

    @Test
    void theSafeSpotSearchRefusesABlockedMarkWhichStaysForLater() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvBlocked", "flyingthunder");
        key(h, "Place Mark (slot)");
        // Stone fills both blocks the player would take at the mark, y 64 and y 65.
        h.run("/tp 10.5 64 0.5", "/setblock 0 64 0 minecraft:stone", "/setblock 0 65 0 minecraft:stone", "tick 1");
        assertTrue(key(h, "Warp to Mark (slot)").contains("[MvBlocked actionbar] No space at mark."));
        assertAt(p, 10.5, 64, 0.5);
        // Clearing both blocks must make the same mark usable at once.
        h.run("/setblock 0 65 0 minecraft:air", "/setblock 0 64 0 minecraft:air");
        key(h, "Warp to Mark (slot)");
        assertAt(p, 0.5, 64, 0.5); // the refused warp cost neither the mark nor the cooldown
    }

    @Test
    void kunaiThrowSticksWhereTheLookHitsAndWarpGoesThere() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvKunai", "kunaiwarp");
        // Warping before any throw only reports that no kunai is active.
        assertTrue(key(h, "Kunai Warp").contains("[MvKunai actionbar] No active kunai."));
        // Pitch -30 looks upward, so the throw's ray hits nothing.
        h.run("look 0 -30");
        assertTrue(key(h, "Kunai Throw").contains("[MvKunai actionbar] Kunai missed."));
        h.run("look 0 20");
        key(h, "Kunai Throw");
        key(h, "Kunai Warp");
        // Pitch 20 looks down at the ground ahead: 1.53 / tan 20° ≈ 4.20, so the warp lands near z
        // 4.70.
        assertAt(p, 0.5, 64.35, 0.5 + 1.53 / Math.tan(Math.toRadians(20))); // 0.35 off the ground it struck
    }

    @Test
    void cooldownsGateUntilTheirLastTick() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvCool", "kunaiwarp");
        h.run("look 0 20");
        key(h, "Kunai Throw");
        key(h, "Kunai Warp");
        // t0 is taken right after the successful warp, so the cooldown counts from here.
        long t0 = now(h);
        double z = p.m_20189_();
        tickTo(h, t0 + 197);
        // A fresh throw gives the next warp a target, so only the cooldown can refuse it.
        key(h, "Kunai Throw");
        key(h, "Kunai Warp"); // t0 + 199
        assertEquals(z, p.m_20189_(), 1e-9);
        key(h, "Kunai Warp"); // t0 + 200
        // Moving more than 3 blocks shows that the warp went to the new kunai rather than a small
        // drift.
        assertTrue(p.m_20189_() > z + 3);
    }

    @Test
    void shadowMeltHidesAndGuardsWhileHeldUpToItsLimit() {
        TestHost h = new TestHost();
        h.run("join MvMeltFoe");
        ServerPlayer p = boots(h, "MvMelt", "shadowmelt");
        // Holding a key bound to another skill must not start the melt.
        h.run("key Sand Mastery: Lift (Charge)", "tick 1");
        assertFalse(p.m_20145_()); // another skill's key
        h.run("key Sand Mastery: Lift (Charge) up");
        h.run("key Shadow Melt (Hold)", "tick 1");
        // All three flags set by the hold must be on after one tick.
        assertTrue(p.m_20145_() && p.m_20147_() && p.isNoGravity());
        h.run("as MvMeltFoe", "attack MvMelt", "as MvMelt");
        // The foe's hit while melted leaves the value at 20.
        assertEquals(20f, p.m_21223_());
        h.run("key Shadow Melt (Hold) up", "tick 1");
        assertFalse(p.m_20145_() || p.m_20147_() || p.isNoGravity());
        h.run("as MvMeltFoe", "attack MvMelt", "as MvMelt");
        assertTrue(p.m_21223_() < 20f);
        // 50 ticks of rest, then a new hold active for 1 + 119 = 120 ticks, the limit.
        h.run("tick 50", "key Shadow Melt (Hold)", "tick 1", "tick 119");
        assertTrue(p.m_20145_());
        h.run("tick 1");
        // One tick past 120, the melt ends even though the key is still held.
        assertFalse(p.m_20145_()); // 120 ticks at most
        // Releasing the key leaves no held state behind.
        h.run("key Shadow Melt (Hold) up", "tick 1");
    }

    @Test
    void gargantaTapGatesAtOnceAndAChargedHoldShowsTheBarAndReachesFarther() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvGate", "gargantastep");
        // Another skill's key must not gate.
        key(h, "Frostwake: Dash");
        assertAt(p, 0.5, 64, 0.5); // another skill's key
        key(h, "Garganta");
        assertAt(p, 0.5, 65, 30.5); // the farthest free column within 30
        // Waits 200 ticks and returns to the start; sneaking with Garganta held for 20 ticks
        // charges it and shows the bar.
        h.run("tick 200", "/tp 0.5 64 0.5", "tick 1", "sneak", "key Garganta", "tick 1", "tick 19");
        assertTrue(h.out("render").contains("bossbar Garganta Charge [PURPLE] 48%"));
        h.run("key Garganta up", "tick 1", "sneak off");
        assertFalse(h.out("render").contains("bossbar"));
        // Five ticks after the release, the player is hidden and has not moved yet, so the gate
        // has a delay.
        h.run("tick 5");
        assertTrue(p.m_20145_());
        assertEquals(0.5, p.m_20189_(), 0.01);
        h.run("tick 1");
        assertAt(p, 0.5, 65, 50.5); // half charged: 30 + 40 * 0.5
    }

    @Test
    void frostwakeDashLaysPackedIceThatMeltsAndWaterFreezesAround() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvFrost", "frostwake");
        key(h, "Frostwake: Dash");
        // The dash moves 14 blocks along z.
        assertAt(p, 0.5, 64, 14.5);
        h.run("tick 5");
        // The ground the dash passed over, here z 2 at y 63, turns to packed ice.
        assertEquals("packed_ice", block(p, 0, 63, 2));
        // 130 ticks later the ice has melted back to the stone that was there.
        h.run("tick 130");
        assertEquals("stone", block(p, 0, 63, 2));
        h.run("/setblock 0 63 20 minecraft:water", "/setblock 5 63 20 minecraft:water", "/setblock 0 63 25 minecraft:water",
                "/tp 0.5 64 20.5", "tick 1");
        assertEquals(List.of("frosted_ice", "frosted_ice", "frosted_ice"), List.of(block(p, 0, 63, 20), block(p, 5, 63, 20), block(p, 0, 63, 25)));
    }

    @Test
    void bootsWithoutTheSkillDoNothing() {
        TestHost h = new TestHost();
        ServerPlayer p = boots(h, "MvNone", "moonwalk");
        // Sets up a wall and an upward look, so any skill that needed them would have what it
        // needs.
        h.run("/setblock 1 64 0 minecraft:stone", "look -90 -30");
        String out = key(h, "Kunai Throw") + key(h, "Garganta") + key(h, "Place Mark (slot)") + key(h, "Warp to Mark (slot)")
                + h.out("key Shadow Melt (Hold)", "tick 1") + h.out("sprint", "tick 1", "sneak", "sneak off", "sneak", "sneak off", "tick 13");
        h.run("key Shadow Melt (Hold) up", "sprint off");
        // Not one key or input may print an actionbar message.
        assertFalse(out.contains("actionbar"), out);
        assertAt(p, 0.5, 64, 0.5);
        assertFalse(p.m_20145_() || p.isNoGravity());
    }

    @Test
    void combatLockSealsAfterBeingHitOrHittingUntilItEndsAndFlashStepBypassesIt() {
        TestHost h = new TestHost();
        h.run("join MvLockFoe");
        boots(h, "MvLock", "kunaiwarp");
        // A 10-block fall with 40 ticks to land causes fall damage, which must not count as
        // combat.
        h.run("look 0 -30", "/tp 0.5 74 0.5", "tick 40");
        assertTrue(key(h, "Kunai Throw").contains("Kunai missed.")); // a fall hurts but is no fight
        // t is taken right after the foe's hit, so the lock counts from here.
        h.run("as MvLockFoe", "attack MvLock", "as MvLock");
        long t = now(h);
        assertTrue(key(h, "Kunai Throw").contains("[MvLock actionbar] Movement sealed: combat"));
        tickTo(h, t + 1198);
        assertTrue(key(h, "Kunai Throw").contains("Movement sealed: combat")); // t + 1199
        // The lock lasts 1200 ticks: still sealed at t + 1199 and free at t + 1200.
        assertTrue(key(h, "Kunai Throw").contains("Kunai missed.")); // t + 1200: over
        // Landing a hit also seals.
        h.run("attack MvLockFoe");
        assertTrue(key(h, "Kunai Throw").contains("Movement sealed: combat"));
        // The flash_step tag lets skills run while sealed.
        h.run("/tag MvLock add flash_step");
        assertTrue(key(h, "Kunai Throw").contains("Kunai missed."));
    }

    @Test
    void cooldownsReachTheClientAndTheHudDrawsThemLeftOfTheHotbarUntilTheyRunOut() {
        TestHost h = new TestHost();
        boots(h, "MvHud", "groundslide");
        for (String k : List.of("SLIDE", "KUNAI", "GARGANTA", "FW_DASH", "COMBAT_LOCK")) AbilityCooldownHud.clear(k); // other tests' bars
        h.run("sprint", "tick 1", "sneak", "sneak off", "sprint off");
        // 50 ticks into the slide's 200-tick cooldown.
        String r = h.out("tick 50", "render");
        // The 7-pixel square from x 107 to 113 sits 9 pixels left of the hotbar start at 122.
        assertTrue(r.contains("fill 107 226 to 113 232 #146FC3FF"), r); // the hotbar starts at x 122
        assertEquals(1 + 3, r.split("#FF6FC3FF", -1).length - 1, r); // a quarter of 200 ticks: 2 of 8 spokes lit, N and NE (3 steps)
        // After another 150 ticks, 201 have passed, so the cooldown is over and no bar is drawn.
        assertFalse(h.out("tick 150", "render").contains("#146FC3FF"));
    }
}
