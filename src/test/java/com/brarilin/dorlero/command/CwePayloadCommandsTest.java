/*
 * Checks the /cwe payload and skill commands on the held item, comparing their replies with the
 * stored NBT. imbue, add, list, info, remove and clear work on the effects list under the item's
 * cwe compound. skill set, skill cooldown and skill clear work on skill_id and skill_cd there.
 */
package com.brarilin.dorlero.command;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;

class CwePayloadCommandsTest {
    private static CompoundTag cwe(TestHost h, String name) {
        // Reads the held item's existing tag, so it is called only after a command has written
        // one.
        return h.console.server().m_6846_().m_11255_(name).m_21205_().m_41783_().m_128469_("cwe");
    }

    @Test
    void payloadIsWrittenListedRemovedAndCleared() {
        TestHost h = new TestHost();
        // imbue takes id, level, duration, chance, target and cooldown, and SELF is listed as
        // self; add with fewer arguments gets chance 1.00, target, and cooldown 0.
        String out = h.out("join Pia op", "join Nox", "as Pia", "/cwe list", "/give Pia minecraft:iron_sword", "/cwe info",
                "/cwe imbue minecraft:nosuch", "/cwe imbue minecraft:slowness 1 40 0.5 SELF 30", "/cwe add minecraft:speed 2 100",
                "/cwe list", "/cwe info", "/cwe remove 5", "/cwe remove x", "/cwe remove 0", "/cwe list");
        assertTrue(out.contains("[Pia] Hold the weapon.") && out.contains("[Pia] This item has no CWE payload."), out);
        assertTrue(out.contains("[Pia] Unknown effect: minecraft:nosuch"), out);
        assertTrue(out.contains("[0] id=minecraft:slowness lvl=1 dur=40t chance=0.50 to=self cd=30"), out);
        assertTrue(out.contains("Added [1] minecraft:speed") && out.contains("[1] id=minecraft:speed lvl=2 dur=100t chance=1.00 to=target cd=0"), out);
        // remove x is refused because it is neither an index nor all.
        assertTrue(out.contains("Effects: 2 (use /cwe list)") && out.contains("Index out of range.") && out.contains("Use an index (0..n) or 'all'."), out);
        // After index 0 is removed, speed moves down to [0].
        assertTrue(out.contains("Removed [0]: minecraft:slowness") && out.endsWith("[Pia] [0] id=minecraft:speed lvl=2 dur=100t chance=1.00 to=target cd=0"), out);

        // imbue replaces the whole list; remove all empties it; clear drops the payload
        out = h.out("/cwe add minecraft:weakness", "/cwe imbue minecraft:glowing", "/cwe list");
        // A bare id gets the defaults of level 0 and 200 ticks.
        assertTrue(out.endsWith("[Pia] [0] id=minecraft:glowing lvl=0 dur=200t chance=1.00 to=target cd=0"), out);
        assertTrue(h.out("/cwe remove all", "/cwe list").contains("Cleared all effects.\n[Pia] No effects on this weapon."));
        // remove all leaves an empty effects list instead of dropping it.
        assertEquals(0, cwe(h, "Pia").m_128437_("effects", 10).size());
        assertTrue(h.out("/cwe add minecraft:speed", "/cwe clear").contains("Cleared imbuement."));
        // clear drops the whole cwe compound.
        assertFalse(h.console.server().m_6846_().m_11255_("Pia").m_21205_().m_41783_().m_128441_("cwe"));

        // below level 2 the whole /cwe tree is refused
        out = h.out("as Nox", "/cwe list", "/cwe imbue minecraft:speed");
        // Nox is not op and never reaches the hold-weapon check.
        assertFalse(out.contains("Hold the weapon."), out);
        assertTrue(out.contains("[Nox] Unknown command"), out);
    }

    @Test
    void skillIsBoundClearedAndTimedOnTheWeapon() {
        TestHost h = new TestHost();
        // Slot 3 holds nothing, so the first skill set is refused; the rest run with the sword in
        // slot 0.
        String out = h.out("join Sky op", "slot 3", "/cwe skill set shockwave", "slot 0", "/give Sky minecraft:iron_sword",
                "tab /cwe skill set ", "tab /cwe skill set sh", "/cwe skill set ShockWave", "/cwe skill set nosuch",
                "/cwe skill cooldown 40", "/cwe skill cooldown 2401");
        assertTrue(out.contains("Hold a weapon/item in main hand."), out);
        assertTrue(out.contains("suggestions: afterimage blackflash bubbleknives conqueror dimslip energywave"), out);
        // Completion filters on the typed prefix sh.
        assertTrue(out.contains("suggestions: shadowecho shadowstitch shockguard shockwave\n"), out);
        // ShockWave matches regardless of case and is stored as shockwave.
        assertTrue(out.contains("Bound skill: shockwave") && out.contains("Unknown skill: nosuch"), out);
        // 40 ticks show as 2.0s at 20 ticks a second; 2401 exceeds the limit of 2400.
        assertTrue(out.contains("Set skill cooldown: 40 ticks (2.0s)") && out.contains("Integer must not be more than 2400"), out);
        assertEquals("shockwave", cwe(h, "Sky").m_128461_("skill_id"));
        assertEquals(40, cwe(h, "Sky").m_128451_("skill_cd"));
        // Slot 4 is empty, so the second clear is refused.
        assertTrue(h.out("/cwe skill clear", "slot 4", "/cwe skill clear").contains("Cleared weapon skill.\n[Sky] Hold an item."));
        h.run("slot 0");
        assertFalse(cwe(h, "Sky").m_128441_("skill_id"));
        // clear removes only the skill id; the cooldown stays.
        assertEquals(40, cwe(h, "Sky").m_128451_("skill_cd"));
    }
}
