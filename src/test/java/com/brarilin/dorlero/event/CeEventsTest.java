/*
 * Checks that the custom CE effects turn their numbers into jjc_cursepower commands and that these
 * run silently while no command of that name exists. The test imbues a sword with ce_drain, hits
 * Dov, then registers a recording command under that name and checks the name and amount each
 * effect sends, in order. It also checks that ce_burst fires once and is gone a tick later, and
 * that the hitter's id stored on the victim goes away with the effect.
 */
package com.brarilin.dorlero.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.init.ModEffects;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import host.TestHost;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

class CeEventsTest {
    private static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    @Test
    void ceEffectsRunTheCursePowerCommandWhenJujutsuCraftIsAbsent() {
        TestHost h = new TestHost();
        // Cai imbues the iron sword with ce_drain at amplifier 0 for 40 and uses it, so the later
        // hit passes the effect to Dov.
        h.run("join Cai op", "join Dov", "as Cai", "sneak off", "tick 5", "/give Cai minecraft:iron_sword", "/cwe imbue dorlero:ce_drain 0 40", "use");
        // absent: the command is unknown and runs silently; ce_burst is still a one-off
        String out = h.out("/effect give Cai dorlero:ce_burst 1 0", "attack Dov", "tick 20");
        assertFalse(out.contains("Unknown command") || out.contains("jjc_cursepower"), out);
        assertNull(p(h, "Cai").m_21124_(ModEffects.CE_BURST.get()));
        // The hit stores Cai's UUID in Dov's persistent data under SOURCE_KEY, which ce_drain uses
        // to find who gets the refund.
        assertEquals(p(h, "Cai").m_20148_(), p(h, "Dov").getPersistentData().m_128342_(CeEvents.SOURCE_KEY));

        // what JujutsuCraft's command would be told, seen through a command of that name
        List<String> calls = new ArrayList<>();
        // Registered with the dispatcher at runtime, the command resolves on the following ticks;
        // its executor only records each name and amount.
        h.console.server().m_129892_().m_82094_().register(Commands.m_82127_("jjc_cursepower").requires(s -> s.m_6761_(4))
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer()).then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(c -> {
                            calls.add(StringArgumentType.getString(c, "name") + " " + IntegerArgumentType.getInteger(c, "amount"));
                            return 1;
                        }))));
        h.run("tick 20");
        assertEquals(List.of("Dov -25", "Cai 25"), calls); // drain: taken from the victim, refunded to the hitter
        calls.clear();
        h.run("tick 1");
        assertFalse(p(h, "Dov").getPersistentData().m_128441_(CeEvents.SOURCE_KEY)); // gone with the effect
        // Burst at amplifier 1 sends 300 once on add; within the next 20 ticks gain at amplifier 2
        // sends Cai 35, dispel takes 25 from Dov, and manip takes 50 from Dov and returns 25 to
        // Cai.
        h.run("/effect give Cai dorlero:ce_burst 1 1", "/effect give Cai dorlero:ce_gain 5 2", "/effect give Dov dorlero:ce_dispel 5 0",
                "/effect give Dov dorlero:ce_manip 5 0", "tick 20");
        assertEquals(List.of("Cai 300", "Cai 35", "Dov -25", "Dov -50", "Cai 25"), calls); // manip refunds half
        calls.clear();
        // At amplifier 5 burst sends 600, and it does so on the give itself, before any tick runs.
        h.run("/effect give Cai dorlero:ce_burst 1 5");
        assertEquals(List.of("Cai 600"), calls);
        // Though given for 1 second, burst is gone after a single tick.
        h.run("tick 1");
        assertNull(p(h, "Cai").m_21124_(ModEffects.CE_BURST.get()));
    }
}
