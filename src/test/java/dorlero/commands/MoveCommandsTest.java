/*
 * Tests the /move commands on boots: imbue writes a move id onto boots that are held or worn,
 * clear reads only the worn pair, the tooltip shows the stored move, and list prints the moves in
 * a fixed order; a non-op gets no such command.
 */
package dorlero.commands;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import dorlero.move.MoveOnBootsUtil;
import host.TestHost;
import net.minecraft.world.entity.EquipmentSlot;

class MoveCommandsTest {
    @Test
    void imbueClearAndListWithHeldOrWornBootsAndTheTooltip() {
        TestHost h = new TestHost();
        // Without boots in hand or on the feet, imbue is refused.
        assertTrue(h.out("join MvCmd op", "/move imbue moonwalk").contains("[MvCmd] Hold or wear boots to imbue."));
        h.run("/give MvCmd minecraft:iron_boots");
        assertTrue(h.out("tooltip").contains("[tooltip] Movement: None"));
        assertTrue(h.out("/move imbue nope").contains("[MvCmd] Unknown move: nope"));
        // The move name matches in any case and is stored in lower case.
        assertTrue(h.out("/move imbue MoonWalk").contains("[MvCmd] Boots imbued with: moonwalk"));
        assertTrue(h.out("tooltip").contains("[tooltip] Movement: moonwalk"));
        // held boots are imbued, but clear reads only the worn pair
        assertTrue(h.out("/move clear").contains("[MvCmd] Wear boots to clear."));
        // Once worn, the boots keep the id they were given while held.
        h.run("equip feet");
        var worn = h.console.current().m_6844_(EquipmentSlot.FEET);
        assertEquals("moonwalk", MoveOnBootsUtil.getMoveId(worn));
        assertTrue(h.out("/move imbue shunpo").contains("Boots imbued with: shunpo"));
        // The worn reference shows the new id, so imbue rewrote the stack on the feet in place.
        assertEquals("shunpo", MoveOnBootsUtil.getMoveId(worn));
        assertTrue(h.out("/move clear").contains("[MvCmd] Boots movement cleared."));
        assertNull(worn.m_41783_()); // the emptied tag is dropped
        assertTrue(h.out("/move list").contains("Moves: moonwalk, wallrun, shadowswap, groundslide, shunpo, flyingthunder, kunaiwarp, "
                + "pulseblink, gargantastep, thunderroad, sandmastery, frostwake, shadowmelt"));
        // A player joined without op gets no /move command.
        assertTrue(h.out("join MvCmdNoOp", "/move list").contains("Unknown command"));
    }
}
