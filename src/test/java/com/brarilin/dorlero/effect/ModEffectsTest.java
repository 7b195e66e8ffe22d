/*
 * Drives a TestHost server through scripted joins, commands and ticks, then checks five custom
 * effects by the numbers they leave on players: bleed's timed bites and its removal by fire,
 * supernova's pulse area and scaling, shock's slowness and attack lockout, neck break's head
 * turns, and lifesteal's capped healing. Each test builds its own host, so no state carries
 * between them, and looks players up again through p after each run.
 */
package com.brarilin.dorlero.effect;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.init.ModEffects;

import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;

class ModEffectsTest {
    /**
     * Fetches the named joined player from the host's server on every call, so a test can read
     * fresh state after each run.
     */
    private static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    @Test
    void bleedHurtsEverySixtyTicksAndFireEndsIt() {
        TestHost h = new TestHost();
        // Bly gets bleed at amplifier 0 and Bea at amplifier 1, both for 10 seconds, so each
        // starts with 200 ticks left; after the next 20 ticks neither has been bitten yet.
        h.run("join Bly op", "join Bea", "as Bly", "tick 5", "/effect give Bly dorlero:bleed 10 0", "/effect give Bea dorlero:bleed 10 1", "tick 20");
        assertEquals(20f, p(h, "Bly").m_21223_()); // 200 is no multiple of 60: the first bite is at 180
        h.run("tick 1");
        // One more tick reaches the 180 mark, where amplifier 0 takes 6, from 20 to 14.
        assertEquals(14f, p(h, "Bly").m_21223_());
        assertEquals(8f, p(h, "Bea").m_21223_()); // amplifier 1 bites twice as hard
        // 59 more ticks leave 121 remaining, between marks, so the value holds; the next tick
        // reaches 120 and bites again.
        h.run("tick 59");
        assertEquals(14f, p(h, "Bly").m_21223_());
        h.run("tick 1");
        assertEquals(8f, p(h, "Bly").m_21223_());
        // Burning for 4 seconds still covers the next mark, 60 ticks later at 60 remaining.
        h.run("burn 4", "tick 60");
        assertEquals(8f, p(h, "Bly").m_21223_()); // on fire at the next bite: removed instead of hurting
        assertNull(p(h, "Bly").m_21124_(ModEffects.BLEED.get()));
    }

    @Test
    void supernovaPulsesEveryTwentyTicksOverItsCube() {
        TestHost h = new TestHost();
        // Tia stands diagonally out and Uma mostly along one axis; at amplifier 0 the first pulse
        // takes 6 from Tia, misses Uma, and leaves Sol, the holder, untouched.
        h.run("join Sol op", "join Tia", "join Uma", "as Sol", "tick 5", "/tp Tia 3.4 64 3.4", "/tp Uma 4.1 64 0.5",
                "/effect give Sol dorlero:supernova 5 0", "tick 1");
        assertEquals(14f, p(h, "Tia").m_21223_()); // the cube's corner reaches beyond radius 3
        assertEquals(20f, p(h, "Uma").m_21223_());
        assertEquals(20f, p(h, "Sol").m_21223_());
        // The first pulse landed one tick after the give, so 19 ticks later there is no change and
        // the 20th tick pulses again.
        h.run("tick 19");
        assertEquals(14f, p(h, "Tia").m_21223_());
        h.run("tick 1");
        assertEquals(8f, p(h, "Tia").m_21223_());
        // Clearing first means the amplifier 1 instance starts fresh and pulses on its first tick,
        // now reaching Uma.
        h.run("/effect clear Sol", "/effect give Sol dorlero:supernova 5 1", "tick 1");
        assertEquals(8f, p(h, "Uma").m_21223_()); // amplifier 1: radius 4 and 12 damage
    }

    @Test
    void shockSuppressesAttacksForAWhileAndSlows() {
        TestHost h = new TestHost();
        // Vic, the op, gives Wes shock at amplifier 1 for 5 seconds, and the later attacks are
        // made as Wes.
        h.run("join Vic op", "join Wes", "as Vic", "tick 5", "/effect give Wes dorlero:shock 5 1", "as Wes");
        MobEffectInstance slow = p(h, "Wes").m_21124_(MobEffects.MOVEMENT_SLOWDOWN);
        // Shock at amplifier 1 adds slowness at amplifier 2 lasting 100 ticks, the full 5 seconds.
        assertEquals(2, slow.m_19564_());
        assertEquals(100, slow.m_19557_());
        // The lockout deadline is kept in Wes's persistent data as the tick of the give, 5, plus
        // 30.
        assertEquals(5 + 30, p(h, "Wes").getPersistentData().m_128454_("dorlero_shock_suppress_until"));
        h.run("attack Vic");
        assertEquals(20f, p(h, "Vic").m_21223_());
        // 29 ticks on, one short of the deadline, Wes's hit still does nothing.
        h.run("tick 29", "attack Vic");
        assertEquals(20f, p(h, "Vic").m_21223_());
        // At the deadline the unarmed hit lands for 1.
        h.run("tick 1", "attack Vic");
        assertEquals(19f, p(h, "Vic").m_21223_());
        h.run("as Vic", "attack Wes"); // the shocked one can still be hit
        assertEquals(19f, p(h, "Wes").m_21223_());
    }

    @Test
    void neckBreakTurnsTheHeadOnAddEveryThreeSecondsAndAtTheEnd() {
        TestHost h = new TestHost();
        // The effect is added after 7 ticks at amplifier 1 for 4 seconds, which is 80 ticks.
        h.run("join Nia op", "tick 7", "/effect give Nia dorlero:neck_break 4 1");
        ServerPlayer n = p(h, "Nia");
        // Adding the effect turns both readings to 90 straight away.
        assertEquals(90f, n.m_146908_());
        assertEquals(90f, n.f_20885_);
        // snaps counts how many of the next 80 tick values are multiples of 60; each of those adds
        // another 90.
        int snaps = 0, start = n.f_19797_;
        for (int t = start; t < start + 80; t++) if (t % 60 == 0) snaps++; // LivingTickEvent sees 7..86
        // 79 ticks leave the effect one tick from its end.
        h.run("tick 79");
        assertEquals(90f + 90f * snaps, n.m_146908_());
        h.run("tick 1");
        assertEquals(90f + 90f * snaps + 90f, n.m_146908_()); // the last tick turns it once more
        assertNull(n.m_21124_(ModEffects.NECK_BREAK.get()));
        // A fresh amplifier 0 instance adds 135 on its own add.
        h.run("/effect give Nia dorlero:neck_break 4 0");
        assertEquals(90f + 90f * snaps + 135f, n.m_146908_());
    }

    @Test
    void lifestealHealsAShareOfTheDamageDealtUpToSix() {
        TestHost h = new TestHost();
        // Liv holds an iron sword and has lifesteal at amplifier 0.
        h.run("join Liv op", "join Moe", "as Liv", "tick 5", "/give Liv minecraft:iron_sword", "/effect give Liv dorlero:lifesteal 10 0");
        ServerPlayer liv = p(h, "Liv");
        // Lowering Liv to 10 leaves room for the healing to show.
        liv.m_21153_(10f);
        h.run("attack Moe");
        // The sword hit takes 6 from Moe, and Liv gains 0.6 of it, a tenth at amplifier 0; the
        // delta absorbs float rounding.
        assertEquals(14f, p(h, "Moe").m_21223_());
        assertEquals(10.6f, liv.m_21223_(), 1e-4);
        // Amplifier 2 raises the share to 30 percent, which the capped case below depends on.
        h.run("/effect give Liv dorlero:lifesteal 10 2");
        // Liv as the one hurt too: a lethal hit on another player is taken over by the loot flow
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(liv, liv.m_269291_().playerAttack(liv), 30f));
        assertEquals(16.6f, liv.m_21223_(), 1e-4); // 30% of 30 is 9, capped at 6
        h.run("/effect clear Liv");
        // With the effect cleared, the same posted damage heals nothing.
        MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(liv, liv.m_269291_().playerAttack(liv), 10f));
        assertEquals(16.6f, liv.m_21223_(), 1e-4);
    }
}
