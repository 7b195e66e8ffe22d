/*
 * Checks Fusion Vials end to end: the vial give command and its tag, drinking after the use time,
 * the rule that a vial is used up only outside creative, the name and tooltip built from the tier,
 * mixed and splash flags, and a thrown splash vial that applies its effect to nearby players under
 * a cooldown.
 */
package com.brarilin.dorlero.item;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

class PotionVialItemTest {
    private static ServerPlayer player(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    @Test
    void vialGiveHandsOutAConfiguredHighVialAndRefusesUnknownEffects() {
        TestHost h = new TestHost();
        // Seconds become ticks, so 30 seconds gives dur 600, and the amplifier given is one higher
        // than the stored one; the unknown id gives nothing.
        String out = h.out("join VgOp op", "/cwe vial give VgOp minecraft:slowness 2 30", "/cwe vial give VgOp minecraft:speed 1 0",
                "/cwe vial give VgOp minecraft:nope 1 5");
        assertTrue(out.contains("Gave Fusion Vial: Slowness II (0:30)") && out.contains("Gave Fusion Vial: Speed I (0:00)"), out);
        assertTrue(out.contains("Unknown effect: minecraft:nope"), out);
        ItemStack vial = player(h, "VgOp").m_150109_().m_8020_(0);
        assertEquals("dorlero:potion_vial_high", vial.m_41720_().toString());
        assertEquals("{id:\"minecraft:slowness\",amp:1,dur:600}", vial.m_41783_().m_128469_("cwe_vial").toString());
        // Asking for 0 seconds stores dur 1 rather than 0, though the message shows 0:00.
        assertEquals(1, player(h, "VgOp").m_150109_().m_8020_(1).m_41783_().m_128469_("cwe_vial").m_128451_("dur"));
        assertTrue(player(h, "VgOp").m_150109_().m_8020_(2).m_41619_());
    }

    @Test
    void drinkingAppliesTheVialsEffectAfterItsUseTimeAndUsesItUpOutsideCreative() {
        TestHost h = new TestHost();
        h.run("join VdOp op", "/cwe vial give VdOp minecraft:slowness 2 30", "/cwe vial give VdOp minecraft:speed 4 5");
        ServerPlayer p = player(h, "VdOp");
        String out = h.out("tooltip");
        assertTrue(out.contains("[tooltip] Vial II (Slowness)\n[tooltip] Vial II (Slowness) — 0:30\n[tooltip] Tier: Mid\n[tooltip] Drinkable"), out);
        // After 31 ticks of use nothing has happened yet; the effect lands on the 32nd tick.
        h.run("use", "tick 31");
        assertNull(p.m_21124_(MobEffects.f_19597_));
        h.run("tick 1");
        MobEffectInstance e = p.m_21124_(MobEffects.f_19597_);
        assertEquals(600, e.m_19557_());
        assertEquals(1, e.m_19564_());
        assertTrue(p.m_150109_().m_8020_(0).m_41619_());
        // In creative the speed vial from slot 1 takes effect but stays, one in the stack.
        h.run("slot 1", "/gamemode creative", "use", "tick 32");
        assertEquals(0, p.m_21124_(MobEffects.MOVEMENT_SPEED).m_19564_()); // speed is always drunk at amp 0
        // 5 seconds gives 100 ticks.
        assertEquals(100, p.m_21124_(MobEffects.MOVEMENT_SPEED).m_19557_());
        assertEquals(1, p.m_150109_().m_8020_(1).m_41613_());
        h.run("/gamemode survival", "/effect clear VdOp", "/give VdOp dorlero:potion_vial_low", "slot 0");
        // An unconfigured low vial still gives speed when drunk, for 140 ticks.
        assertTrue(h.out("tooltip").contains("[tooltip] Fusion Vial (Low)\n[tooltip] Unconfigured Vial"));
        h.run("use", "tick 32");
        assertEquals(140, p.m_21124_(MobEffects.MOVEMENT_SPEED).m_19557_());
        assertTrue(p.m_150109_().m_8020_(0).m_41619_());
    }

    @Test
    void nameAndTooltipFollowTierMixedAndSplashFlags() {
        // 1400 ticks shows as 1:10 and 300 ticks as 0:15; 1400 reads as High, 600 as Mid and 300
        // as Low.
        assertEquals(java.util.List.of("Mixed Vial II (Slowness)", "Vial II (Slowness) — 1:10", "Tier: High", "MIXED • +10s duration", "SPLASH • AOE"),
                lines("minecraft:slowness", 0, 1400, true, true));
        // Speed at amplifier 3 still shows as level I, in line with speed always being drunk at
        // amp 0.
        assertEquals(java.util.List.of("Vial I (Speed)", "Vial I (Speed) — 0:15", "Tier: Low", "Drinkable"), lines("minecraft:speed", 3, 300, false, false));
        assertEquals("Tier: Mid", lines("minecraft:speed", 0, 600, false, false).get(2));
        assertEquals("Vial I (Speed) — 0:00", lines("minecraft:speed", 0, 0, false, false).get(1));
        // An id that no effect has falls back to the item's tier name and the Unconfigured line.
        assertEquals(java.util.List.of("Fusion Vial (High)", "Unconfigured Vial"), lines("dorlero:nothing", 0, 1200, false, false));
    }

    /**
     * Loads the registries, builds a high tier vial with the given tag values and flags, and
     * returns its tooltip as plain strings, with no level passed.
     */
    private static java.util.List<String> lines(String id, int amp, int dur, boolean mixed, boolean splash) {
        host.Loader.load();
        ItemStack s = new ItemStack(com.brarilin.dorlero.init.ModItems.POTION_VIAL_HIGH.get());
        CompoundTag vc = new CompoundTag();
        vc.m_128359_("id", id);
        vc.m_128405_("amp", amp);
        vc.m_128405_("dur", dur);
        s.m_41784_().m_128365_("cwe_vial", vc);
        if (mixed) PotionVialItem.setMixed(s, true);
        if (splash) PotionVialItem.setSplash(s, true);
        return s.getTooltipLines(null, net.minecraft.world.item.TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
    }

    @Test
    void aSplashVialIsThrownAndSplashesNearbyLivingEntitiesWithACooldown() {
        TestHost h = new TestHost();
        h.run("join VsBob", "join VsOp op", "/tp VsBob 0.5 64 6.5",
                "/give VsOp dorlero:potion_vial_mid 2 {cwe_vial:{id:\"minecraft:speed\",amp:0,dur:400},splash:true}");
        ServerPlayer p = player(h, "VsOp"), bob = player(h, "VsBob");
        assertTrue(h.out("tooltip").contains("SPLASH • AOE"));
        h.run("use", "use");
        assertEquals(1, p.m_150109_().m_8020_(0).m_41613_()); // the second throw hit the 10-tick cooldown
        h.run("tick 30");
        MobEffectInstance e = bob.m_21124_(MobEffects.MOVEMENT_SPEED);
        // The amount left on VsBob depends on when the throw landed, so only the range from 300 to
        // 400 is fixed.
        assertTrue(e != null && e.m_19557_() > 300 && e.m_19557_() <= 400, String.valueOf(e));
        // The thrower gets nothing from its own splash.
        assertNull(p.m_21124_(MobEffects.MOVEMENT_SPEED));
        // Once the cooldown has passed, the last vial can be thrown.
        h.run("use");
        assertTrue(p.m_150109_().m_8020_(0).m_41619_());
    }
}
