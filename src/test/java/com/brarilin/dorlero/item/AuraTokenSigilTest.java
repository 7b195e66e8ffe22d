/*
 * Checks the cursed aura items: the particle tab holds one token per simple particle type, and the
 * style tab holds 20 sigils. A token in the off hand, used while sneaking, writes its particle
 * into the cwe.aura tag of the sword or axe in the main hand and is used up. The token's spec text
 * can name dust with color and scale, an item or block echo, or a plain particle id; a malformed
 * spec fails and keeps the token. A sigil writes its style once and refuses a non-weapon.
 */
package com.brarilin.dorlero.item;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.registry.AuraContent;

import host.TestHost;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

class AuraTokenSigilTest {
    /**
     * Fetches the named joined player from the host's server.
     */
    private static ServerPlayer player(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    /**
     * Reads the aura compound nested under cwe in the stack's tag.
     */
    private static CompoundTag aura(ItemStack s) { return s.m_41784_().m_128469_("cwe").m_128469_("aura"); }

    @Test
    void creativeTabsListATokenPerSimpleParticleAndTheStyleSigils() {
        TestHost h = new TestHost();
        // Simple particle types take no extra parameters, so one token can stand for each; dust
        // has parameters and is left out.
        long simple = ForgeRegistries.PARTICLE_TYPES.getValues().stream().filter(t -> t instanceof SimpleParticleType).count();
        String out = h.out("join AuTab", "tab dorlero:cursed_aura_particles");
        assertTrue(out.contains("Cursed Aura — Particles: " + simple + " items"), out);
        assertTrue(out.contains("dorlero:aura_particle_token \"SOUL FIRE FLAME\" {AU_SPEC:\"minecraft:soul_fire_flame\""), out);
        assertFalse(out.contains("minecraft:dust"), out);
        out = h.out("tab dorlero:cursed_aura_styles");
        // The style tab lists 20 sigils, starting with ground_halo at index 0.
        assertTrue(out.contains("Cursed Aura — Styles: 20 items") && out.contains("0: 1 dorlero:aura_style_sigil \"GROUND HALO\" {style_id:\"ground_halo\""), out);
    }

    @Test
    void tokenFromTheOffHandWhileCrouchingImprintsItsParticleOnASwordAndIsUsedUp() {
        TestHost h = new TestHost();
        // Index 27 of the particle tab is the flame token; it goes to the off hand while the
        // player sneaks.
        h.run("join AuTok", "tab dorlero:cursed_aura_particles 27", "equip offhand", "sneak");
        ServerPlayer p = player(h, "AuTok");
        // Until a sword or axe is in the main hand, the imprint is refused.
        assertTrue(h.out("use off").contains("Imprint failed: hold a sword/axe in your main hand."));
        h.run("console /give AuTok minecraft:iron_sword", "sneak off");
        // Used while standing, the token prints nothing and stays in the off hand.
        assertEquals("", h.out("use off"), "standing: nothing happens");
        assertFalse(p.m_21206_().m_41619_());
        h.run("sneak");
        assertTrue(h.out("use off").contains("Cursed Aura particle imprinted: FLAME"));
        assertEquals("minecraft:flame", aura(p.m_21205_()).m_128461_("particle"));
        assertTrue(p.m_21206_().m_41619_(), "the token is used up");
    }

    @Test
    void tokenSpecFormsWriteDustItemBlockOrThePlainId() {
        TestHost h = new TestHost();
        h.run("join AuSpec", "console /give AuSpec minecraft:iron_axe", "sneak");
        ServerPlayer p = player(h, "AuSpec");
        ItemStack axe = p.m_21205_();
        // Each case pairs a spec with its expected label, and null marks a spec that must fail:
        // too few numbers, or numbers that do not parse.
        String[][] cases = { { "dust 1 0.2 0.2 1.5", "DUST" }, { "item", "ITEM ECHO" }, { "block", "BLOCK ECHO" },
                { "minecraft:end_rod", "END ROD" }, { "dust 1 2", null }, { "dust a b c d", null } };
        for (String[] c : cases) {
            ItemStack token = new ItemStack(AuraContent.AURA_PARTICLE_TOKEN.get());
            AuraParticleTokenItem.setSpec(token, c[0]);
            p.setItemInHand(InteractionHand.OFF_HAND, token);
            // The block echo takes its block from what the player looks at, so the player looks
            // straight down first.
            if (c[0].equals("block")) h.run("look 0 90");
            String out = h.out("use off");
            if (c[1] == null) {
                assertTrue(out.contains("Couldn’t apply aura particle."), out);
                assertFalse(p.m_21206_().m_41619_());
                continue;
            }
            assertTrue(out.contains("Cursed Aura particle imprinted: " + c[1]), out);
            CompoundTag a = aura(axe);
            switch (c[1]) {
                // From dust 1 0.2 0.2 1.5 the green is 0.2 and the scale 1.5.
                case "DUST" -> assertEquals("dust 0.2 1.5", a.m_128461_("particle") + " " + a.m_128457_("g") + " " + a.m_128457_("scale"));
                // The item echo copies the main-hand item, here the iron axe.
                case "ITEM ECHO" -> assertEquals("item minecraft:iron_axe", a.m_128461_("particle") + " " + a.m_128461_("item"));
                case "BLOCK ECHO" -> assertEquals("block minecraft:stone", a.m_128461_("particle") + " " + a.m_128461_("block"));
                default -> assertEquals("minecraft:end_rod", a.m_128461_("particle"));
            }
        }
        ItemStack token = new ItemStack(AuraContent.AURA_PARTICLE_TOKEN.get());
        AuraParticleTokenItem.setSpec(token, "block");
        p.setItemInHand(InteractionHand.OFF_HAND, token);
        // Facing the sky there is no block to copy, so the same spec fails.
        assertTrue(h.out("look 0 -90", "use off").contains("Couldn’t apply aura particle."), "looking at the sky");
    }

    @Test
    void sigilSetsTheWeaponStyleOnceAndRefusesANonWeapon() {
        TestHost h = new TestHost();
        // Sigil index 5 goes to the off hand, and a glass bottle lands in the main hand.
        h.run("join AuSig", "tab dorlero:cursed_aura_styles 5", "equip offhand", "console /give AuSig minecraft:glass_bottle", "sneak");
        ServerPlayer p = player(h, "AuSig");
        assertTrue(h.out("use off").contains("Hold a sword or axe in your main hand."));
        // Slot 1 receives the iron sword and becomes the main hand.
        h.run("slot 1", "console /give AuSig minecraft:iron_sword");
        assertTrue(h.out("use off").contains("Imprinted style: helix"));
        assertEquals("helix", aura(p.m_21205_()).m_128461_("aura_style"));
        assertTrue(p.m_21206_().m_41619_());
        // A second copy of the same sigil is fetched through slot 2 and equipped before going back
        // to the sword.
        h.run("slot 2", "tab dorlero:cursed_aura_styles 5", "equip offhand", "slot 1");
        assertTrue(h.out("use off").contains("Your weapon already bears this style."));
        assertFalse(p.m_21206_().m_41619_(), "the same style again costs nothing");
    }
}
