/*
 * Checks that a sneaking use with a crystal shard in the off hand mixes a vial only for a player
 * tagged title_vial_mixer, and only once, and that a periodic stamp on the held vial comes and
 * goes with that tag. Without the tag the use just drinks the vial.
 */
package com.brarilin.dorlero.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

class VialMixerInteractEventsTest {
    @Test
    void sneakClickWithAShardMixesTheVialOnceAndThePeriodicStampFollowsTheTag() {
        TestHost h = new TestHost();
        // The vial comes from the vials tab at index 51 into slot 0, the shards go from slot 1 to
        // the off hand, and the player sneaks.
        h.run("join VmiOp op", "tab dorlero:vials_all_effects 51", "/give VmiOp dorlero:crystal_shard 2", "slot 1", "equip offhand", "slot 0", "sneak");
        ServerPlayer p = h.console.server().m_6846_().m_11255_("VmiOp");
        ItemStack vial = p.m_21205_();
        // The use comes before the tag is added, so it starts a normal drink.
        String out = h.out("use", "/tag VmiOp add title_vial_mixer");
        assertFalse(out.contains("mixed"), out);
        assertFalse(vial.m_41783_().m_128441_("cwe_vial_mixed"));
        h.run("tick 32"); // without the tag the click only drank the vial
        assertTrue(p.m_21205_().m_41619_());
        h.run("tab dorlero:vials_all_effects 51");
        vial = p.m_21205_();
        assertTrue(h.out("use").contains("[VmiOp actionbar] Vial mixed! (+10s, glows)"));
        // The stored duration of 1400 includes the 10 seconds, 200 ticks, that the mixed message
        // adds.
        assertEquals("{cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:1400},cwe_vial_mixed:1b}", vial.m_41783_().toString());
        // Mixing uses one of the two shards.
        assertEquals(1, p.m_21206_().m_41613_());
        // A second mix is refused, keeps the shard and leaves the duration at 1400.
        assertTrue(h.out("use").contains("That vial is already mixed."));
        assertEquals(1, p.m_21206_().m_41613_());
        assertEquals(1400, vial.m_41783_().m_128469_("cwe_vial").m_128451_("dur"));
        // Standing, 40 ticks are enough for the periodic stamp to add cwe_vial_mixer while the tag
        // is present.
        h.run("sneak off", "tick 40");
        assertTrue(vial.m_41783_().m_128471_("cwe_vial_mixer"));
        // Removing the tag clears the stamp within 40 ticks, but cwe_vial_mixed stays.
        h.run("/tag VmiOp remove title_vial_mixer", "tick 40");
        assertFalse(vial.m_41783_().m_128441_("cwe_vial_mixer"));
        assertTrue(vial.m_41783_().m_128471_("cwe_vial_mixed"));
    }
}
