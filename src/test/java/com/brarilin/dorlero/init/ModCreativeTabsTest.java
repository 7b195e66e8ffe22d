/*
 * Checks the Fusion Vials creative tab: four tool items first, then three vials for each
 * registered mob effect, with the tab's listing text and the tag on a vial taken from it.
 */
package com.brarilin.dorlero.init;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.core.registries.BuiltInRegistries;

class ModCreativeTabsTest {
    @Test
    void theVialsTabListsTheToolsThenThreeVialsPerEffectAndGivesOne() {
        TestHost h = new TestHost();
        String out = h.out("join VtbOp op", "tab", "tab dorlero:vials_all_effects");
        // The expected size comes from the live effect registry, so the count follows any effects
        // that get added.
        int effects = BuiltInRegistries.MOB_EFFECT.m_6566_().size();
        assertTrue(out.contains("[tab] dorlero:vials_all_effects \"Fusion Vials\""), out);
        // Four tools plus three vials per effect.
        assertTrue(out.contains("[tab] Fusion Vials: " + (4 + 3 * effects) + " items"), out);
        assertTrue(out.contains("[tab] 0: 1 dorlero:preset_scroll") && out.contains("[tab] 1: 1 dorlero:ancient_tool")
                && out.contains("[tab] 2: 1 dorlero:cursed_dispersal_talisman") && out.contains("[tab] 3: 1 dorlero:crystal_shard"), out);
        // Index 4 is the first vial, bleed at the low tier with 140 ticks.
        assertTrue(out.contains("[tab] 4: 1 dorlero:potion_vial_low \"Vial I (Bleed)\" {cwe_vial:{id:\"dorlero:bleed\",amp:0,dur:140}}"), out);
        assertTrue(out.contains(" dorlero:potion_vial_high \"Vial II (Slowness)\" {cwe_vial:{id:\"minecraft:slowness\",amp:1,dur:1200}}"), out);
        // Taking index 5, the next bleed vial, gives one with 400 ticks.
        h.run("tab dorlero:vials_all_effects 5");
        assertEquals("{cwe_vial:{id:\"dorlero:bleed\",amp:0,dur:400}}",
                h.console.server().m_6846_().m_11255_("VtbOp").m_21205_().m_41783_().toString());
    }
}
