/*
 * Checks how ClientAuraParticles.buildOptions turns an aura tag into particle options, comparing
 * their toString() text; null means no particle. The tags come in several forms: the command form
 * (dust_r, block and item keys), the token form (r, g, b, scale), flat keys with a d prefix, and a
 * nested particle_spec compound chosen by its kind.
 */
package com.brarilin.dorlero.client.aura;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import host.TestHost;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;

class ClientAuraParticlesTest {
    private static CompoundTag tag(String... kv) {
        CompoundTag t = new CompoundTag();
        for (int i = 0; i < kv.length; i += 2) {
            // Values that look numeric are stored as floats and the rest as strings, so "1"
            // becomes 1.0f while "minecraft:stone" stays text; keys and values must come in pairs.
            if (kv[i + 1].matches("-?[0-9.]+")) t.m_128350_(kv[i], Float.parseFloat(kv[i + 1]));
            else t.m_128359_(kv[i], kv[i + 1]);
        }
        return t;
    }

    private static String options(CompoundTag t) {
        ParticleOptions o = ClientAuraParticles.buildOptions(t);
        // A null result passes through as null, so the string helpers work with assertNull.
        return o == null ? null : o.toString();
    }

    private static String options(String... kv) { return options(tag(kv)); }

    private static String spec(String... kv) {
        CompoundTag t = new CompoundTag();
        // Wraps the pairs in a nested particle_spec compound, which is the outer tag's only key.
        t.m_128365_("particle_spec", tag(kv));
        return options(t);
    }

    @Test
    void eachAuraFormGivesItsParticleOptions() {
        new TestHost();
        assertNull(ClientAuraParticles.buildOptions(null));
        // An empty tag gives no options.
        assertNull(options());
        assertEquals("minecraft:flame", options("particle", "minecraft:flame"));
        // A bare id gets the minecraft namespace.
        assertEquals("minecraft:flame", options("particle", "flame"));
        assertNull(options("particle", "minecraft:nosuch"));
        // the commands' forms
        assertEquals("dust 1.0 0.5 0.0 2.0", options("particle", "minecraft:dust", "dust_r", "1", "dust_g", "0.5", "dust_b", "0", "dust_scale", "2"));
        assertEquals("minecraft:block Block{minecraft:stone}", options("particle", "minecraft:block", "block", "minecraft:stone"));
        assertEquals("minecraft:item 1 minecraft:iron_axe", options("particle", "minecraft:item", "item", "minecraft:iron_axe"));
        assertNull(options("particle", "minecraft:item", "item", "minecraft:nosuch"));
        // the token's forms
        assertEquals("dust 0.2 0.4 0.6 1.5", options("particle", "dust", "r", "0.2", "g", "0.4", "b", "0.6", "scale", "1.5"));
        assertEquals("minecraft:block Block{minecraft:stone}", options("particle", "block", "block", "minecraft:stone"));
        assertEquals("minecraft:item 1 minecraft:iron_sword", options("particle", "item", "item", "minecraft:iron_sword"));
        // d-prefixed flat keys win per component; dust is clamped
        assertEquals("dust 0.5 1.0 0.0 4.0", options("dr", "0.5", "r", "0.9", "g", "3", "scale", "10"));
        // particle_spec kinds; an unknown kind falls through to the flat keys
        assertEquals("minecraft:soul", spec("kind", "simple", "id", "minecraft:soul"));
        // Green -1 is clamped to 0.0 and scale 0 is raised to 0.01.
        assertEquals("dust 1.0 0.0 0.0 0.01", spec("kind", "dust", "r", "1", "g", "-1", "b", "0", "scale", "0"));
        assertEquals("minecraft:item 1 minecraft:iron_axe", spec("kind", "item_echo", "item", "minecraft:iron_axe"));
        assertEquals("minecraft:block Block{minecraft:stone}", spec("kind", "block_echo", "block", "minecraft:stone"));
        // An unknown kind with no flat keys beside it gives null.
        assertNull(spec("kind", "other"));
    }
}
