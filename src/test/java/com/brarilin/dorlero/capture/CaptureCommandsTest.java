/*
 * Runs the base and capture-setting commands as an op and checks their replies. It then restarts
 * the host and checks that the bases and settings were kept in CaptureBaseData.
 */
package com.brarilin.dorlero.capture;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;

class CaptureCommandsTest {
    @Test
    void basesAndSettingsAreStoredReportedAndSurviveRestart() {
        TestHost h = new TestHost();
        // The first base is added where the player stands, 0 64 0, with radius 20 and a name; the
        // second is added after the teleport, with radius 8 and no name.
        String out = h.out("join Cap op", "/capturebase add faction_red 20 Red Keep", "/tp 100 64 100",
                "/capturebase add faction_blue 8", "/capturebase remove 9", "/capture set leash 12.5",
                "/capture set timeout 0", "/capture set announce false", "/capture set audience rival",
                "/capture set consume true", "/capture set jail 120", "/capture set leash 100");
        assertTrue(out.contains("Added base #1 for faction_red @ minecraft:overworld BlockPos{x=0, y=64, z=0} r=20 name=\"Red Keep\""), out);
        assertTrue(out.contains("Added base #2 for faction_blue @ minecraft:overworld BlockPos{x=100, y=64, z=100} r=8"), out);
        assertTrue(out.contains("No base #9") && out.contains("Set leash range to 12.5 blocks.") && out.contains("Escort timeout disabled.")
                && out.contains("Announcements disabled.") && out.contains("Audience set: only opposing factions.")
                && out.contains("Consume capture item on success: true") && out.contains("Set jail time to 2 minutes."), out);
        // A leash of 100 is rejected by the argument's bound of 64, so the leash stays at 12.5,
        // the value read after the restart.
        assertTrue(out.contains("Double must not be more than 64.0, found 100.0"), out);
        h.run("restart", "join Cap");
        out = h.out("/capturebase remove 2", "/capturebase list");
        // Base numbers persist across the restart, so #2 can still be removed and #1 keeps its
        // name, position and radius.
        assertTrue(out.contains("Removed base #2"), out);
        assertTrue(out.contains("#1 [faction_red] Red Keep @ minecraft:overworld BlockPos{x=0, y=64, z=0} r=20"), out);
        CaptureBaseData data = CaptureBaseData.get(h.console.server().m_129783_());
        assertEquals(12.5, data.leashRange());
        assertEquals(120, data.jailSeconds());
        assertFalse(data.announceEnabled());
        assertTrue(data.consumeItemOnSuccess());
        // A jail time of 0 turns forced captivity off.
        assertTrue(h.out("/capture set jail 0", "/capture set audience all").contains("Jail disabled (no forced captivity)."));
    }
}
