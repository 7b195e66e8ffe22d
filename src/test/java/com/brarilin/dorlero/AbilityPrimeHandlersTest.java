/*
 * Tests the Overflow ability end to end through the test host. A weapon gets a payload with /cwe
 * imbue or /cwe add, or a charge from a high vial. A use arms a prime, and the next hit with that
 * same weapon applies the payload, costs durability and starts a cooldown. The prime's state is
 * read from the player's PrimeCapability data, and cooldown lengths are also checked directly
 * through AbilityPrimeHandlers.computeOverflowCooldownTicks. Expected tick values are counted from
 * each setup's "tick" steps.
 */
package com.brarilin.dorlero;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class AbilityPrimeHandlersTest {
    /**
     * Looks up the named player through the host's server.
     */
    private static ServerPlayer p(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    /**
     * Returns null rather than throwing when the capability is absent, so a missing capability
     * fails as a null dereference in the asserting line.
     */
    private static PrimeCapability.IPrimeData cap(TestHost h, String name) {
        return p(h, name).getCapability(PrimeCapability.PRIME_CAP).orElse(null);
    }

    @Test
    void primedHitAppliesThePayloadCostsDurabilityAndStartsTheCooldown() {
        TestHost h = new TestHost();
        // The imbue arguments give amplifier 1, duration 40, chance 1.0, applied to the target,
        // which the checks on Ben's slowness confirm. The add lines append a self-applied speed
        // entry and a weakness entry with chance 0.
        h.run("join Ari op", "join Ben", "as Ari", "sneak off", "tick 5", "/give Ari minecraft:iron_sword",
                "/cwe imbue minecraft:slowness 1 40 1.0 target", "/cwe add minecraft:speed 0 60 1.0 self",
                "/cwe add minecraft:weakness 0 60 0.0 target");
        // Without a prime, a hit with the imbued sword applies nothing.
        assertFalse(h.out("attack Ben").contains("Overflow applied!"));
        assertNull(p(h, "Ben").m_21124_(MobEffects.f_19597_));
        assertTrue(h.out("use").contains("[Ari actionbar] Overflow armed \u2014 next hit applies effects"));
        assertTrue(cap(h, "Ari").primed());
        assertTrue(h.out("attack Ben").contains("[Ari actionbar] Overflow applied!"));
        MobEffectInstance slow = p(h, "Ben").m_21124_(MobEffects.f_19597_);
        assertEquals(40, slow.m_19557_());
        assertEquals(1, slow.m_19564_());
        assertNull(p(h, "Ben").m_21124_(MobEffects.f_19613_)); // chance 0 never lands
        assertNull(p(h, "Ari").m_21124_(MobEffects.f_19597_));
        assertEquals(60, p(h, "Ari").m_21124_(MobEffects.MOVEMENT_SPEED).m_19557_()); // "self" lands on the attacker
        assertEquals(13, p(h, "Ari").m_21205_().m_41773_()); // 5% of 250, rounded up
        assertFalse(cap(h, "Ari").primed());
        // The cooldown starts at game time 5 from the setup's tick step and lasts the default 80
        // ticks, because no payload entry gives a cd.
        assertEquals(5 + 80, cap(h, "Ari").cooldownEnds());

        // cooldown gating, then a new prime once it is over
        assertTrue(h.out("use").contains("Overflow cooldown: 4.0s"));
        assertFalse(cap(h, "Ari").primed());
        // The 80 ticks carry game time to the cooldown end at 85, so the next use arms again.
        h.run("tick 80");
        assertTrue(h.out("use").contains("Overflow armed"));
    }

    @Test
    void primeCountsDownAndFadesThenAHitAppliesNothing() {
        TestHost h = new TestHost();
        h.run("join Fae op", "join Gus", "as Fae", "sneak off", "tick 3", "/give Fae minecraft:iron_sword", "/cwe imbue minecraft:slowness", "use");
        // Arming at game time 3 sets the prime to expire 100 ticks later.
        assertEquals(3 + 100, cap(h, "Fae").primeExpiresAt());
        // For 99 ticks the countdown shows on the action bar without fading; the hundredth tick
        // fades it.
        String out = h.out("tick 99");
        assertTrue(out.contains("Overflow: 4.7s") && out.contains("Overflow: 0.2s") && !out.contains("faded"), out);
        assertTrue(h.out("tick 1").contains("[Fae actionbar] Overflow faded"));
        assertFalse(cap(h, "Fae").primed());
        // Fading also clears the bound weapon, so the later hit neither applies the payload nor
        // costs durability.
        assertNull(cap(h, "Fae").primedWeaponUUID());
        assertFalse(h.out("attack Gus").contains("Overflow applied!"));
        assertNull(p(h, "Gus").m_21124_(MobEffects.f_19597_));
        assertEquals(0, p(h, "Fae").m_21205_().m_41773_());
    }

    @Test
    void cooldownSourcesWeaponBindingAndShattering() {
        TestHost h = new TestHost();
        // Slot 0's sword carries slowness with an explicit cd of 30 ticks, and slot 1's carries
        // only glowing with no cd.
        h.run("join Hal op", "join Ivo", "as Hal", "sneak off", "tick 2", "/give Hal minecraft:iron_sword", "/give Hal minecraft:iron_sword",
                "/cwe imbue minecraft:slowness 0 20 1.0 target 30", "slot 1", "/cwe imbue minecraft:glowing", "slot 0");
        // the payload's longest cd sets the cooldown; an explicit cwe_overflow_cd wins; none gives 80
        assertEquals(30, AbilityPrimeHandlers.computeOverflowCooldownTicks(p(h, "Hal").m_21205_()));
        ItemStack plain = new ItemStack(Items.IRON_SWORD);
        // A sword with neither a payload nor an override falls back to 80 ticks.
        assertEquals(80, AbilityPrimeHandlers.computeOverflowCooldownTicks(plain));
        plain.m_41784_().m_128405_("cwe_overflow_cd", 7);
        assertEquals(7, AbilityPrimeHandlers.computeOverflowCooldownTicks(plain));

        // a prime is bound to the weapon that was primed: a hit with another imbued one does nothing
        h.run("use", "slot 1");
        assertFalse(h.out("attack Ivo").contains("Overflow applied!"));
        assertTrue(cap(h, "Hal").primed());
        h.run("slot 0");
        assertTrue(h.out("attack Ivo").contains("Overflow applied!"));
        // The 30-tick cd from slot 0's payload shows as 1.5s.
        assertTrue(h.out("use").contains("Overflow cooldown: 1.5s"));

        // a weapon master keeps the cooldown on the weapon, so another weapon is not held back
        long capEnds = cap(h, "Hal").cooldownEnds();
        h.run("/tag Hal add title_weapon_master", "slot 1");
        assertTrue(h.out("use").contains("Overflow armed"));
        h.run("attack Ivo");
        // The slot 1 hit stores its own end on the weapon: game time is still 2 because no tick
        // has run, and glowing gives no cd, so 80 applies.
        assertEquals(2 + 80, p(h, "Hal").m_21205_().m_41783_().m_128454_("cwe_overflow_cd_end"));
        assertEquals(capEnds, cap(h, "Hal").cooldownEnds());
        h.run("slot 0");
        // Slot 0 arms although the player's own cooldown, ending at 2 + 30, has not passed, so for
        // a weapon master that end no longer blocks arming.
        assertTrue(h.out("use").contains("Overflow armed"));

        // the last bit of durability shatters the weapon
        p(h, "Hal").m_21205_().m_41721_(240);
        String out = h.out("tick 1", "attack Ivo");
        assertTrue(out.contains("[Hal] Your cursed weapon shattered!"), out);
        assertTrue(p(h, "Hal").m_21205_().m_41619_());
    }

    @Test
    void overflowChargeIsInfusedFromAVialAndLandsPerApplyMode() {
        TestHost h = new TestHost();
        h.run("join Cho op", "join Dax", "as Cho", "sneak off", "tick 5");
        // With an empty hand, the sneaking use asks for a weapon; with the sword but no vial, it
        // asks for a high vial first.
        String out = h.out("sneak", "use", "/give Cho minecraft:iron_sword", "use");
        assertTrue(out.contains("Hold a weapon in main hand to infuse") && out.contains("Infuse a HIGH vial first"), out);
        // The vial goes to the offhand, and the infusing use later empties that hand.
        h.run("/cwe vial give Cho minecraft:speed 1 30", "slot 1", "equip OFFHAND", "slot 0", "sneak off");
        // Without sneaking, a use with the uncharged sword only shows the infuse hint.
        assertTrue(h.out("use").contains("[Cho actionbar] Sneak + Right-Click to infuse"));
        out = h.out("sneak", "use");
        // A level 1 speed vial of 30 seconds becomes a 30s charge, which later lands as 600 ticks
        // (30 × 20).
        assertTrue(out.contains("[Cho actionbar] Infused Iron Sword with speed (30s)"), out);
        assertTrue(p(h, "Cho").m_21206_().m_41619_()); // the vial is used up
        // A sneaking use on an infused sword switches the apply mode, here to Self.
        assertTrue(h.out("use").contains("Overflow Apply: Self"));
        assertTrue(h.out("sneak off", "use").contains("Overflow armed"));
        h.run("attack Dax");
        assertEquals(600, p(h, "Cho").m_21124_(MobEffects.MOVEMENT_SPEED).m_19557_());
        assertNull(p(h, "Dax").m_21124_(MobEffects.MOVEMENT_SPEED));
        assertFalse(p(h, "Cho").m_21205_().m_41783_().m_128441_("cwe_overflow_charge"));
        // The charge is removed after it lands, and unlike an imbued payload it costs no
        // durability.
        assertEquals(0, p(h, "Cho").m_21205_().m_41773_()); // a charge alone costs no durability
        assertFalse(cap(h, "Cho").primed());

        // next charge: mode back to Target, lands on the one hit
        h.run("tick 80", "/cwe vial give Cho minecraft:weakness 1 20", "slot 1", "equip OFFHAND", "slot 0", "sneak", "use");
        assertTrue(h.out("use").contains("Overflow Apply: Target"));
        h.run("sneak off", "use", "attack Dax");
        // A 20-second weakness charge lands on the target as 400 ticks.
        assertEquals(400, p(h, "Dax").m_21124_(MobEffects.f_19613_).m_19557_());
        assertNull(p(h, "Cho").m_21124_(MobEffects.f_19613_));
    }
}
