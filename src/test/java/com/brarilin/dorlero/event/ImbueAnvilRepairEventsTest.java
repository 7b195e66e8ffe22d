/*
 * Checks the anvil repair rule for imbued weapons: a damaged sword at Damage 100 gets no result
 * until it is imbued, glass is refused as material, each crystal shard restores 38 durability, and
 * an empty right slot repairs the rest for levels alone.
 */
package com.brarilin.dorlero.event;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.server.level.ServerPlayer;

class ImbueAnvilRepairEventsTest {
    @Test
    void anImbuedDamagedWeaponIsRepairedWithAShardOrForLevelsAlone() {
        TestHost h = new TestHost();
        // Damage 100 against a 250 durability iron sword leaves room for two shard repairs plus
        // one bare repair.
        h.run("join VanOp op", "/give VanOp minecraft:iron_sword 1 {Damage:100}", "/give VanOp dorlero:crystal_shard 2",
                "/give VanOp minecraft:glass_bottle");
        ServerPlayer p = h.console.server().m_6846_().m_11255_("VanOp");
        assertTrue(h.out("anvil 1").contains("[anvil] no result")); // not imbued
        h.run("/cwe imbue minecraft:slowness");
        assertTrue(h.out("anvil 2").contains("[anvil] no result")); // a bottle is no repair material
        String out = h.out("anvil 1");
        assertTrue(out.contains("for 20 levels, 1 from the right slot"), out);
        assertEquals(62, p.m_21205_().m_41773_()); // 15% of 250, rounded up, is 38
        assertTrue(p.m_21205_().m_41783_().m_128441_("cwe"));
        assertEquals(1, p.m_150109_().m_8020_(1).m_41613_());
        h.run("anvil 1");
        // A second shard takes another 38, from 62 to 24, and uses up the stack.
        assertEquals(24, p.m_21205_().m_41773_());
        assertTrue(p.m_150109_().m_8020_(1).m_41619_());
        // With nothing in the right slot the remaining 24 is repaired for 35 levels.
        assertTrue(h.out("anvil -").contains("for 35 levels, 0 from the right slot"));
        assertEquals(0, p.m_21205_().m_41773_());
        assertTrue(h.out("anvil -").contains("[anvil] no result")); // undamaged
    }
}
