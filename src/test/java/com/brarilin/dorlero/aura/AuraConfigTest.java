/*
 * Tests AuraConfig's preset lookup and its round trip through NBT. to writes an "aura" compound
 * under the given root, and from reads that compound back, bounding values and inferring missing
 * ones.
 */
package com.brarilin.dorlero.aura;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

class AuraConfigTest {
    @Test
    void presetsMapNamesAliasesAndFancyModes() {
        // A null name yields the default enchanted_hit particle.
        assertEquals("enchanted_hit", AuraConfig.preset(null).particle);
        // A namespaced name is lowercased and otherwise kept as given.
        assertEquals("mod:thing", AuraConfig.preset("Mod:Thing").particle);
        // Three aliases resolve to the same namespaced red particle.
        assertEquals("jujutsucraft:particle_red", AuraConfig.preset("jc_red").particle);
        assertEquals("jujutsucraft:particle_red", AuraConfig.preset("jc_particle_red").particle);
        assertEquals("jujutsucraft:particle_red", AuraConfig.preset("red").particle);
        // Names match regardless of case, and an unknown name such as "flaem" falls back to
        // enchanted_hit.
        assertEquals("end_rod", AuraConfig.preset("Sparkle").particle);
        assertEquals("splash", AuraConfig.preset("rain").particle);
        assertEquals("enchanted_hit", AuraConfig.preset("flaem").particle);
        AuraConfig dust = AuraConfig.preset("dust");
        // Some presets also set particleMode, to dust, or to block with minecraft:stone as
        // blockId; flame stays simple.
        assertEquals("dust dust", dust.particle + " " + dust.particleMode);
        assertEquals("block minecraft:stone", AuraConfig.preset("block").particleMode + " " + AuraConfig.preset("block").blockId);
        assertEquals("simple", AuraConfig.preset("flame").particleMode);
    }

    @Test
    void toTagFloorsAndBoundsAndFromReadsItBackUnderAura() {
        AuraConfig c = AuraConfig.preset("flame");
        // Every field here is out of range. to raises count 0 to 1, radius 0.01 to 0.05, period 0
        // to 1 and spin -1 to 0.0. It caps chance 1.5 and dustR 2 at 1.0, raises dustScale 0 to
        // 0.01 and replaces the empty mode with breathing.
        c.count = 0; c.radius = 0.01; c.period = 0; c.spin = -1; c.chance = 1.5; c.dustR = 2; c.dustScale = 0;
        c.mode = ""; c.style = "helix"; c.speed = 7;
        CompoundTag root = new CompoundTag();
        c.to(root);
        CompoundTag t = root.m_128469_("aura");
        assertEquals(1, t.m_128451_("count"));
        assertEquals(0.05, t.m_128459_("radius"));
        assertEquals(1, t.m_128451_("period"));
        assertEquals(0.0, t.m_128459_("spin_speed"));
        assertEquals(1.0, t.m_128459_("aura_chance"));
        assertEquals(1.0, t.m_128459_("aura_dust_r"));
        assertEquals(0.01, t.m_128459_("aura_dust_scale"));
        assertEquals("breathing", t.m_128461_("aura_mode"));
        AuraConfig back = AuraConfig.from(root);
        // Reading back returns the stored values, with speed 7 becoming 7.0 and the helix style
        // unchanged.
        assertEquals("flame helix breathing 7.0 1", back.particle + " " + back.style + " " + back.mode + " " + back.speed + " " + back.count);

        // Without an aura compound, from leaves particle null.
        assertNull(AuraConfig.from(new CompoundTag()).particle);
        // With only particle "block" and the mode and block id removed, from infers block mode
        // with minecraft:stone, and a stored count of -3 comes back as 1.
        t.m_128359_("particle", "block");
        t.m_128473_("aura_particle_mode");
        t.m_128473_("aura_block_id");
        t.m_128405_("count", -3);
        AuraConfig inferred = AuraConfig.from(root);
        assertEquals("block minecraft:stone 1", inferred.particleMode + " " + inferred.blockId + " " + inferred.count);
    }
}
