/*
 * Checks /au_ceprobe and /au_cedump when no bridge object is found. get reports -1 values and
 * bridgeAvailable=false, add applies 0, and add rejects amounts below -100000. Dump reports the
 * object cannot be located, the console is refused, and non-op Nop gets Unknown command.
 */
package com.brarilin.dorlero.command;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;

class CeProbeCommandTest {
    @Test
    void probeAndDumpReportTheBridgeAbsent() {
        TestHost h = new TestHost();
        String out = h.out("join Pro op", "/au_ceprobe get", "/au_ceprobe add 50", "/au_ceprobe add -100001", "/au_cedump",
                "console /au_ceprobe get", "join Nop", "/au_cedump");
        assertTrue(out.contains("[Pro] [AU] CE get \u2192 current=-1, max=-1, bridgeAvailable=false"), out);
        assertTrue(out.contains("[Pro] [AU] CE add 50 \u2192 applied=0, now=-1"), out);
        assertTrue(out.contains("Integer must not be less than -100000"), out);
        assertTrue(out.contains("[Pro] [AU] Could not locate JJK PlayerVariables object."), out);
        assertTrue(out.contains("[console] A player is required to run this command here"), out);
        assertTrue(out.contains("[Nop] Unknown command"), out);
    }
}
