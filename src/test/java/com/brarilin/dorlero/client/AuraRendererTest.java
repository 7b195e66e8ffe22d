/*
 * Checks what the client draws for weapon auras. A TestHost sets the aura on a held iron sword
 * with /cwe aura commands, advances ticks and prints each render frame as text. The assertions
 * count particle lines with count(), look for printed positions, colours and quads, and compare
 * totals against the particle budget for each tick. ClientAuraState and the camera type are static
 * client state, so the first is restored in a finally block and the second is set before each host
 * is built.
 */
package com.brarilin.dorlero.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.client.aura.ClientAuraState;

import host.TestHost;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.AreaEffectCloud;

class AuraRendererTest {
    /** How many particles of this type the printed frame holds. */
    private static int count(String out, String type) {
        // Only the first match is read, so a frame holding two lines for the same type reports
        // only the first; Pattern.quote keeps the colon and dots of an id literal. For "particle
        // minecraft:dust x4" the result is 4, and it is 0 when no line matches.
        Matcher m = Pattern.compile("particle " + Pattern.quote(type) + " x(\\d+)").matcher(out);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private static TestHost withAura(String name) {
        Minecraft.getInstance().f_91066_.setCameraType(CameraType.FIRST_PERSON);
        TestHost h = new TestHost();
        // Sets period 1, three particles, and dust coloured 1, 0.5, 0 at scale 2; the three ticks
        // and one render settle the first frame before any test counts.
        h.run("join " + name + " op", "/give " + name + " minecraft:iron_sword", "/cwe aura period 1", "/cwe aura count 3",
                "/cwe aura particle dust 1 0.5 0 2", "tick 3", "render");
        return h;
    }

    @Test
    void ticksSpawnTheAuraForEachStyleUntilItIsSwitchedOff() {
        TestHost h = withAura("AuRen");
        try {
            String out = h.out("tick 2", "render");
            // Two ticks in the default style leave four dust particles in the printed frame.
            assertEquals(4, count(out, "minecraft:dust"), out);
            // The "64." y coordinate together with the dust's printed colour and scale puts the
            // halo at the player's feet.
            assertTrue(out.contains("64.") && out.contains("(dust 1.0 0.5 0.0 2.0)"), "ground halo at the feet: " + out);
            out = h.out("/cwe aura style weapon_orbit", "/cwe aura particle block minecraft:stone", "tick 2", "render");
            assertTrue(count(out, "minecraft:block") >= 4 && out.contains("(minecraft:block Block{minecraft:stone})"), out);
            out = h.out("/cwe aura style classic", "/cwe aura particle item minecraft:iron_axe", "tick 2", "render");
            assertTrue(count(out, "minecraft:item") >= 2 && out.contains("(minecraft:item 1 minecraft:iron_axe)"), out);
            out = h.out("/cwe aura style weapon_bound_glow", "/cwe aura particle dust 0 1 0 1", "tick 1", "render");
            // Splitting on the quad text and subtracting one counts how often it occurs: eight
            // lightning quads.
            assertEquals(8, out.split("quad lightning").length - 1, out);
            // The glow style draws its colour as a quad tint instead of spawning dust.
            assertTrue(out.contains("#8800FF00") && !out.contains("particle minecraft:dust"), out);
            out = h.out("/aura off", "tick 1", "render");
            // The "] particle " and "] quad " markers catch any particle or quad line in the
            // frame.
            assertFalse(out.contains("] particle ") || out.contains("] quad "), "the glow stops with the aura: " + out);
            out = h.out("/aura on", "/cwe aura style orbit", "/cwe aura particle dust 1 0.5 0 2", "tick 2", "render");
            assertEquals(6, count(out, "minecraft:dust"), out);
        } finally {
            // The /aura commands flip static client state, which is reset here so later tests
            // start with auras on.
            ClientAuraState.setEnabled(true);
        }
    }

    @Test
    void aFallOrAHitQueuesTheGroundPulse() {
        // Integer.valueOf caches -128 to 127, so pushing entity ids past 127 makes the ids used
        // below box to new objects, which the System.gc() call can then reclaim.
        while (new AreaEffectCloud(null, 0, 0, 0).m_19879_() < 128) {} // ids past the boxed-integer cache
        TestHost h = withAura("AuPul");
        h.run("join AuPulT", "as AuPul", "tick 1", "render");
        // Before any pulse, one tick yields only the halo's two dust.
        assertEquals(2, count(h.out("tick 1", "render"), "minecraft:dust"));
        h.run("attack AuPulT");
        System.gc();
        assertEquals(10, count(h.out("tick 1", "render"), "minecraft:dust"), "8 of the pulse ring and 2 of the halo, kept over a GC");
        // The attack's pulse is left to pass, then a teleport to y=80 and 25 ticks give a fall to
        // land from.
        h.run("tick 10", "render", "/tp AuPul 0 80 0", "tick 25", "render");
        String out = h.out("tick 1", "render");
        assertEquals(10, count(out, "minecraft:dust"), out);
        // The ring is drawn at y 64.05, at the feet after landing.
        assertTrue(out.contains(" 64.05 "), "the ring lies at the feet: " + out);
    }

    @Test
    void anotherPlayersAuraIsDrawnWithItsGhostItemWithinTheBudget() {
        TestHost h = withAura("AuGho");
        // AuGho gets a scale 1.5 ghost axe and stands at x=2; AuView joins to watch it.
        h.run("/cwe aura ghost item minecraft:iron_axe 1.5", "/tp AuGho 2 64 0", "join AuView", "tick 1");
        String out = h.out("render");
        assertTrue(out.contains("model AuGho at 2.00 64.00 0.00"), out);
        assertTrue(out.contains("item minecraft:iron_axe GROUND at 1.65 65.10 0.82 scale 1.50 light F000F0"), "ahead of the right hand: " + out);
        assertEquals(2, count(out, "minecraft:dust"), out);
        // frames within one tick share one budget of 70
        int total = 0;
        // The first frame already drew 2 dust; 60 more frames in the same tick add 68, which
        // reaches the budget of 70, after which nothing more is drawn.
        for (int i = 0; i < 60; i++) total += count(out = h.out("render"), "minecraft:dust");
        assertEquals(68, total);
        // The ghost item is still in the last frame.
        assertTrue(out.contains("iron_axe GROUND"), "the ghost item is drawn with the budget spent: " + out);
        h.run("as AuGho", "/cwe aura style weapon_bound_glow", "/cwe aura particle dust 0 1 0 1", "as AuView", "tick 1");
        out = h.out("render");
        assertTrue(out.contains("quad lightning at 1.") && out.contains(" 65.10 "), "the glow at the hand: " + out);
        // Sets yaw 90, period 2 and the arm_static style, and resets the ghost item to its default
        // scale.
        h.run("as AuGho", "look 90 0", "/cwe aura period 2", "/cwe aura style arm_static", "/cwe aura particle dust 1 0 0 1",
                "/cwe aura ghost item minecraft:iron_axe", "as AuView");
        // Two consecutive ticks are rendered into one string, so the count on the next line sees
        // both.
        out = h.out("tick 1", "render") + h.out("tick 1", "render");
        assertEquals(2, out.split("iron_axe GROUND at 1.18 65.10 -0.35 ").length - 1, "facing west, on both ticks: " + out);
        // The dust begins at an x of 1.something, below AuGho's x=2, which puts the hand on the -X
        // side.
        assertTrue(out.contains("dust x3 first 1."), "the hand ahead on -X: " + out);
    }
}
