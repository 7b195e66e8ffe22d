/*
 * Checks how EffectPayload reads and writes weapon effects. The old single-effect keys at the cwe
 * root are moved into the effects list on first read. NbtKeys tells a plain payload apart from
 * permanent effects for other layouts. toTag clamps fields, and fromTag fills in defaults for
 * missing keys.
 */
package com.brarilin.dorlero.effect;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.util.NbtKeys;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

class EffectPayloadTest {
    @Test
    void oldSingleEffectLayoutIsMigratedAndOtherLayoutsCount() {
        TestHost h = new TestHost();
        h.run("join Lay op", "join Lue", "as Lay", "sneak off", "tick 2", "/give Lay minecraft:iron_sword");
        ItemStack sword = h.console.server().m_6846_().m_11255_("Lay").m_21205_();
        // The old layout has no duration key, so the listing shows the 200-tick default.
        CompoundTag old = new CompoundTag();
        old.m_128359_("effect_id", "minecraft:slowness");
        old.m_128405_("level", 2);
        old.m_128347_("chance", 0.25);
        old.m_128405_("cd", 10);
        sword.m_41784_().m_128365_("cwe", old);
        String out = h.out("/cwe info", "/cwe list", "/cwe add minecraft:speed", "/cwe list");
        // info reads the old keys only after the list is found empty: readAll has migrated them by then
        assertTrue(out.contains("[Lay] Effects: 1 (use /cwe list)"), out);
        // The migrated entry stays at [0] and the added one goes to [1].
        assertTrue(out.contains("[0] id=minecraft:slowness lvl=2 dur=200t chance=0.25 to=target cd=10\n[Lay] Added [1]"), out);
        assertTrue(out.endsWith("[1] id=minecraft:speed lvl=0 dur=200t chance=1.00 to=target cd=0"), out);
        CompoundTag root = sword.m_41783_().m_128469_("cwe");
        // Migration removes the old keys and leaves two entries in the list.
        assertFalse(root.m_128441_("effect_id") || root.m_128441_("level"));
        assertEquals(2, root.m_128437_("effects", 10).size());

        // a top-level "cwe_effects" list marks a payload and lets the weapon be primed
        ItemStack other = sword.m_41777_();
        other.m_41784_().m_128473_("cwe");
        assertFalse(NbtKeys.hasPayload(other));
        // Even an empty top-level cwe_effects list counts as both a payload and permanent effects.
        other.m_41784_().m_128365_("cwe_effects", new ListTag());
        assertTrue(NbtKeys.hasPayload(other) && NbtKeys.hasPermanentEffects(other));
        h.console.server().m_6846_().m_11255_("Lay").m_150109_().m_6836_(1, other);
        // Held in slot 1, that copy answers use with Overflow armed.
        assertTrue(h.out("slot 1", "use").contains("Overflow armed"));
        // an aura alone is a payload but no permanent effect
        ItemStack aura = new ItemStack(sword.m_41720_());
        NbtKeys.root(aura).m_128365_("aura", new CompoundTag());
        assertTrue(NbtKeys.hasPayload(aura));
        assertFalse(NbtKeys.hasPermanentEffects(aura));
    }

    @Test
    void toTagClampsAndFromTagFallsBackToTheDefaults() {
        EffectPayload p = new EffectPayload();
        p.id = "minecraft:speed";
        p.level = -3;
        p.duration = 0;
        p.chance = 2.0;
        p.applyTo = "Enemy";
        // level -3 is written as 0, duration 0 as 1, chance 2.0 as 1.0, and applyTo Enemy as
        // target.
        CompoundTag t = p.toTag();
        assertEquals(0, t.m_128451_("level"));
        assertEquals(1, t.m_128451_("duration"));
        assertEquals(1.0, t.m_128459_("chance"));
        assertEquals("target", t.m_128461_("apply_to"));
        // cd and lastProc were never set, and neither key is written.
        assertFalse(t.m_128441_("cd") || t.m_128441_("last_proc"));
        EffectPayload back = EffectPayload.fromTag(new CompoundTag());
        // An empty tag reads as level 0, duration 200, target, cd 0 and lastProc -1.
        assertEquals(List.of(0, 200, "target", 0, -1L), List.of(back.level, back.duration, back.applyTo, back.cd, back.lastProc));
        assertEquals(1.0, back.chance);
        // readAll on an empty tag yields an empty list, not null.
        assertTrue(EffectPayload.readAll(new CompoundTag()).isEmpty());
    }
}
