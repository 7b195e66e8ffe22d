/*
 * Checks on the client side that neck break rolls the camera and, in third person, the player's
 * own model while the effect lasts, and that both return to level once it ends. It reads the roll
 * from the text that the host's render command prints, and puts the shared camera back to first
 * person afterwards.
 */
package com.brarilin.dorlero.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

class NeckBreakClientHandlerTest {
    /**
     * Returns the first capture group of the regex as a float; if nothing matches, the assert
     * fails and shows the whole output.
     */
    private static float find(String regex, String out) {
        Matcher m = Pattern.compile(regex).matcher(out);
        assertTrue(m.find(), out);
        return Float.parseFloat(m.group(1));
    }

    @Test
    void neckBreakRollsTheCameraAndTheModelWhileItLasts() {
        TestHost h = new TestHost();
        try {
            String out = h.out("join Kip op", "tick 1", "render");
            assertEquals(0f, find("camera at .* roll (-?[\\d.]+)", out));
            out = h.out("/effect give Kip dorlero:neck_break 3 0", "tick 1", "render");
            float roll = find("camera at .* roll (-?[\\d.]+)", out);
            // Only the size of the roll is fixed; its side can be either way, so later checks
            // compare against this value.
            assertEquals(90f, Math.abs(roll));
            assertFalse(out.contains("model Kip"), out); // first person: no own model
            // Pressing and releasing the toggle key moves to third person, where the own model is
            // rendered.
            out = h.out("key key.togglePerspective", "key key.togglePerspective up", "tick 1", "render");
            assertEquals(roll, find("camera at .* roll (-?[\\d.]+)", out)); // the side is kept while it lasts
            assertEquals(-Math.signum(roll), find("model Kip at \\S+ \\S+ \\S+ up (-?[\\d.]+)", out)); // rolled onto its side
            // 60 more ticks take the total past the 3 seconds given, so the effect has ended.
            out = h.out("tick 60", "render");
            assertEquals(0f, find("camera at .* roll (-?[\\d.]+)", out));
            assertEquals(0f, Math.abs(find("model Kip at \\S+ \\S+ \\S+ up (-?[\\d.]+)", out)));
        } finally {
            // The camera mode lives on the shared client instance, so it is put back even when an
            // assert fails.
            Minecraft.getInstance().f_91066_.setCameraType(CameraType.FIRST_PERSON);
        }
    }
}
