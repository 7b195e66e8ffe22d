/*
 * Drives the /aura switch and the /cwe aura and /cwe scroll commands through a TestHost, checking
 * each reply against what ends up stored. That means the player's persistent data, the cwe.aura
 * compound on the held item, the packets recorded in NetworkRegistry.TRAFFIC and the static
 * ClientAuraState flag. Scroll tests build a blueprint on a Preset Scroll, then use the scroll
 * from the off hand to copy it onto the sword in the main hand. Sneaking and the scroll's sealed
 * flag choose between cycling presets and applying one. ClientAuraState is reset in finally
 * because it outlives the host.
 */
package com.brarilin.dorlero.command;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.brarilin.dorlero.client.aura.ClientAuraState;
import com.brarilin.dorlero.effect.EffectPayload;

import host.TestHost;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;

class AuraCommandsTest {
    /**
     * Finds an online player by name through the host's server.
     */
    private static ServerPlayer player(TestHost h, String name) { return h.console.server().m_6846_().m_11255_(name); }

    /**
     * Reads the aura compound nested under cwe in the stack's tag.
     */
    private static CompoundTag aura(ItemStack s) { return s.m_41784_().m_128469_("cwe").m_128469_("aura"); }

    @Test
    void auraSwitchIsStoredSentToTheClientAndSyncedOnLogin() {
        TestHost h = new TestHost();
        try {
            h.run("join AuSwA");
            // Clearing the recorded traffic first leaves only the toggle's packet for the check
            // below.
            NetworkRegistry.TRAFFIC.clear();
            // The flag starts on, so the first toggle disables it.
            assertTrue(h.out("/aura toggle").contains("[AuSwA] Aura particles DISABLED"));
            // The choice is saved in the player's persistent data under dorlero.AuraEnabled.
            assertFalse(player(h, "AuSwA").getPersistentData().m_128469_("dorlero").m_128471_("AuraEnabled"));
            assertFalse(ClientAuraState.isEnabled());
            // Exactly one AuraToggleS2C packet is recorded, sent to AuSwA and handled.
            assertEquals(List.of("dorlero:main #0 AuraToggleS2C PLAY_TO_CLIENT [AuSwA] handled"), NetworkRegistry.TRAFFIC);
            assertTrue(h.out("/aura on").contains("Aura particles ENABLED"));
            assertTrue(ClientAuraState.isEnabled());
            // /aura off runs for AuSwA and the console's toggle is refused, so the flag stays off.
            assertTrue(h.out("/aura off", "console /aura toggle").contains("[console] Players only."));
            assertFalse(ClientAuraState.isEnabled());
            // another player's login brings its own flag (on), the saved one comes back after a restart
            h.run("join AuSwB");
            // AuSwB has never switched, so its login sends its own flag, which is on.
            assertTrue(ClientAuraState.isEnabled());
            h.run("restart", "join AuSwA");
            // After a restart, AuSwA's login sends the saved off value back.
            assertFalse(ClientAuraState.isEnabled());
            // From off, a toggle reports ENABLED.
            assertTrue(h.out("/aura toggle").contains("ENABLED"));
        } finally {
            ClientAuraState.setEnabled(true);
        }
    }

    @Test
    void weaponAuraCommandsStoreWhatTheyReportAndRefuseUnknownIds() {
        TestHost h = new TestHost();
        h.run("join AuWp op");
        // Without a weapon in hand, even a valid setting is refused.
        assertTrue(h.out("/cwe aura count 3").contains("Hold the weapon."));
        h.run("/give AuWp minecraft:iron_sword");
        ItemStack sword = player(h, "AuWp").m_21205_();
        // Six refusals: an unknown particle, dust without its parameters, an unknown block, an
        // unknown item for both the particle and the ghost item, and an unknown theme.
        String out = h.out("/cwe aura particle nosuch", "/cwe aura particle dust", "/cwe aura particle block minecraft:nosuch",
                "/cwe aura particle item minecraft:nosuch", "/cwe aura ghost item minecraft:nosuch", "/cwe aura theme nope");
        assertTrue(out.contains("Unknown particle: nosuch") && out.contains("Particle 'minecraft:dust' requires parameters")
                && out.contains("Unknown block: minecraft:nosuch") && out.contains("Unknown item: minecraft:nosuch")
                && out.contains("Unknown theme."), out);
        assertFalse(sword.m_41784_().m_128469_("cwe").m_128441_("aura"), "refusals write nothing");

        // Mixed-case Flame is stored as minecraft:flame with kind simple.
        assertTrue(h.out("/cwe aura particle Flame").contains("Aura particle set: minecraft:flame"));
        assertEquals("simple", aura(sword).m_128461_("particle_kind"));
        assertTrue(h.out("/cwe aura particle dust 1 0.5 0 2").contains("Aura particle set: dust r=1.00 g=0.50 b=0.00 s=2.00"));
        assertEquals("minecraft:dust", aura(sword).m_128461_("particle"));
        // The dust parameters are stored as separate floats, matching the reply.
        assertEquals(0.5f, aura(sword).m_128457_("dust_g"));
        assertTrue(h.out("/cwe aura particle block minecraft:stone").contains("Aura particle set: block minecraft:stone"));
        assertEquals("minecraft:stone", aura(sword).m_128461_("block"));
        // Choosing a block particle drops the dust keys.
        assertFalse(aura(sword).m_128441_("dust_r"));
        assertTrue(h.out("/cwe aura particle item minecraft:iron_axe").contains("Aura particle set: item minecraft:iron_axe"));
        assertEquals("minecraft:iron_axe", aura(sword).m_128461_("item"));
        // In the same way, an item particle drops the block key.
        assertFalse(aura(sword).m_128441_("block"));

        // The energy preset overwrites set soul, and count 9 is refused by the limit of 6, so the
        // count stays at 3.
        out = h.out("/cwe aura set soul", "/cwe aura preset energy", "/cwe aura count 3", "/cwe aura style helix",
                "/cwe aura chance 0.25", "/cwe aura speed 2", "/cwe aura period 4", "/cwe aura mode constant",
                "/cwe aura ghost item minecraft:iron_axe 1.5", "/cwe aura count 9");
        assertTrue(out.contains("Aura particle set: minecraft:soul") && out.contains("Aura preset applied: energy")
                && out.contains("Aura count set to 3") && out.contains("Aura style set: helix")
                && out.contains("Aura emit chance set: 0.25") && out.contains("Aura speed set: 2.00")
                && out.contains("Aura period set to 4 ticks") && out.contains("Aura mode set: constant")
                && out.contains("Aura ghost item set: minecraft:iron_axe (scale 1.50)")
                && out.contains("Integer must not be more than 6, found 9"), out);
        CompoundTag a = aura(sword);
        // The particle is energy's enchanted_hit, not soul, because the preset came last.
        assertEquals("enchanted_hit", a.m_128461_("particle"));
        assertEquals(3, a.m_128451_("count"));
        assertEquals("helix", a.m_128461_("aura_style"));
        // The emit chance is stored as a double.
        assertEquals(0.25, a.m_128459_("aura_chance"));
        assertEquals(4, a.m_128451_("period"));
        assertEquals("constant", a.m_128461_("aura_mode"));
        assertEquals("minecraft:iron_axe", a.m_128461_("ghost_item"));

        assertTrue(h.out("/cwe aura theme rain_flame").contains("Theme applied: rain_flame"));
        // A theme writes its own particle id, without a namespace, and its own style.
        assertEquals("flame", aura(sword).m_128461_("particle"));
        assertEquals("rain", aura(sword).m_128461_("aura_style"));
        assertTrue(h.out("/cwe aura clear").contains("Aura cleared."));
        // clear removes the whole aura compound.
        assertFalse(sword.m_41784_().m_128469_("cwe").m_128441_("aura"));
    }

    @Test
    void scrollBlueprintIsWrittenReadBackAndAppliedToTheOtherHand() {
        TestHost h = new TestHost();
        h.run("join AuSc op");
        // Before AuSc holds a scroll, info asks for one in the main hand.
        assertTrue(h.out("console /cwe give scroll", "/cwe scroll info").contains("Hold a Preset Scroll in your main hand."));
        // Effect arguments run id, level, duration, chance, target and cooldown; slowness becomes
        // #0 and speed #1, remove 5 is out of range, and remove 1 takes speed off again.
        String out = h.out("/cwe give scroll", "/cwe scroll", "/cwe scroll aura particle flame", "/cwe scroll aura style helix",
                "/cwe scroll aura mode constant", "/cwe scroll aura count 2", "/cwe scroll aura particle block minecraft:nosuch",
                "/cwe scroll effect list", "/cwe scroll effect add minecraft:slowness 1 100 1.0 target 0",
                "/cwe scroll effect add minecraft:speed 0 60 0.5 self 20", "/cwe scroll effect remove 5", "/cwe scroll effect remove 1",
                "/cwe scroll effect list", "/cwe scroll seal", "/cwe scroll info");
        // The second list shows only slowness, the aura keys set before the refused block particle
        // survive, and seal reports Sealed=true with a blueprint present.
        assertTrue(out.contains("Gave Preset Scroll.") && out.contains("Usage: /cwe scroll <aura|effect|seal|unseal|info>")
                && out.contains("Scroll aura particle set: minecraft:flame") && out.contains("Unknown block: minecraft:nosuch")
                && out.contains("No effects on the scroll.") && out.contains("Added effect #1 -> minecraft:speed L0 60t to=self")
                && out.contains("Index out of range.") && out.contains("Removed effect #1")
                && out.contains("[0] minecraft:slowness L1 100t to=target") && !out.contains("[1] minecraft:speed")
                && out.contains("Sealed=true  HasBlueprint=true")
                && out.contains("Aura: particle=minecraft:flame style=helix mode=constant"), out);
        assertTrue(h.out("/cwe scroll unseal", "/cwe scroll info").contains("Sealed=false"));

        // With an empty off hand, the scroll has no weapon to imprint.
        assertTrue(h.out("use").contains("Hold the weapon you want to imprint in your other hand."));
        // The scroll moves to the off hand and a sword goes into the main hand.
        h.run("equip offhand", "/give AuSc minecraft:iron_sword");
        // Using the off hand applies the scroll to the sword in the main hand.
        assertTrue(h.out("use off").contains("Applied blueprint"));
        ItemStack sword = player(h, "AuSc").m_21205_();
        CompoundTag root = sword.m_41784_().m_128469_("cwe");
        assertEquals("minecraft:flame", root.m_128469_("aura").m_128461_("particle"));
        assertEquals("helix", root.m_128469_("aura").m_128461_("aura_style"));
        assertEquals(2, root.m_128469_("aura").m_128451_("count"));
        // Applying also sets aura_lock on the sword.
        assertTrue(root.m_128471_("aura_lock"));
        List<EffectPayload> effects = EffectPayload.readAll(root);
        // Only slowness is copied, because speed was removed from the scroll.
        assertEquals(1, effects.size());
        assertEquals("minecraft:slowness", effects.get(0).id);
        assertFalse(player(h, "AuSc").m_21206_().m_41619_(), "the scroll is not consumed");
        // Equipping the off hand again puts the scroll back in the main hand, where its effect
        // list can be cleared.
        assertTrue(h.out("equip offhand", "/cwe scroll effect clear", "/cwe scroll effect list").contains("No effects on the scroll."));
    }

    @Test
    void sneakUseCyclesAnUnsealedScrollsPresetsAndASealedOneApplies() {
        TestHost h = new TestHost();
        // A sealed scroll comes with presets and starts on the first one.
        h.run("join AuPr op", "/cwe give scroll sealed");
        assertTrue(h.out("use").contains("Hold the weapon you want to imprint in your other hand."));
        ServerPlayer p = player(h, "AuPr");
        // tag is the scroll's live tag, so edits through it here and below change the scroll
        // itself.
        CompoundTag tag = p.m_21205_().m_41784_();
        ListTag presets = tag.m_128437_("scroll_presets", 10);
        // A copy of the first preset, retitled Second and given a soul particle, is appended so
        // there are two presets to cycle through.
        CompoundTag second = presets.m_128728_(0).copy();
        second.m_128359_("title", "Second");
        second.m_128469_("aura").m_128359_("particle", "minecraft:soul");
        presets.add(second);
        h.run("equip offhand", "/give AuPr minecraft:iron_sword", "sneak");
        // Sealed and sneaking, use applies the current preset (index 0) instead of cycling.
        assertTrue(h.out("use off").contains("Applied preset: JJK Red Rain"), "sealed: sneaking applies");
        CompoundTag a = p.m_21205_().m_41784_().m_128469_("cwe").m_128469_("aura");
        // That preset's aura and its slowness effect are now on the sword.
        assertEquals("jujutsucraft:particle_red", a.m_128461_("particle"));
        assertEquals("rain", a.m_128461_("aura_style"));
        assertEquals("minecraft:slowness", EffectPayload.readAll(p.m_21205_().m_41784_().m_128469_("cwe")).get(0).id);

        // Unsealing through the live tag turns a sneaking use into cycling.
        tag.m_128379_("sealed", false);
        assertTrue(h.out("use off").contains("Selected: Second"));
        // The selection index is stored on the scroll as cwe_preset_idx.
        assertEquals(1, tag.m_128451_("cwe_preset_idx"));
        // With two presets, the next cycle wraps back to index 0.
        assertTrue(h.out("use off").contains("Selected: JJK Red Rain"));
        // One more cycle selects Second; sneak off then makes use apply the selection.
        h.run("use off", "sneak off");
        assertTrue(h.out("use off").contains("Applied preset: Second"));
        assertEquals("minecraft:soul", p.m_21205_().m_41784_().m_128469_("cwe").m_128469_("aura").m_128461_("particle"));

        // With the preset list removed, use reports that there is nothing to apply.
        tag.m_128473_("scroll_presets");
        assertTrue(h.out("use off").contains("This scroll has no presets."));
    }
}
