/*
 * Smoke-tests that building a TestHost loads only DorleRo and leaves its content in place. It
 * checks sample registry entries for items, an effect, a block, menus and an entity type. It also
 * checks counts of recipe serializers, creative tabs and network messages, the Garganta key
 * mapping and the root commands.
 */
package com.brarilin.dorlero;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Loader;
import host.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;

class StartTest {
    /**
     * Builds ids in the dorlero namespace for the registry lookups.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation("dorlero", path); }

    @Test
    void theModLoadsWithItsRegistriesChannelsKeysAndCommands() {
        TestHost h = new TestHost();
        assertEquals(List.of(DorleRo.class), Loader.mods());
        assertNotNull(BuiltInRegistries.ITEM.m_7745_(id("potion_vial_high")));
        assertNotNull(BuiltInRegistries.ITEM.m_7745_(id("aura_style_sigil")));
        assertNotNull(BuiltInRegistries.MOB_EFFECT.m_7745_(id("neck_break")));
        assertNotNull(BuiltInRegistries.BLOCK.m_7745_(id("gravestone")));
        assertNotNull(BuiltInRegistries.MENU.m_7745_(id("secret_inv")));
        assertNotNull(BuiltInRegistries.MENU.m_7745_(id("loot_menu_v2")));
        assertNotNull(BuiltInRegistries.ENTITY_TYPE.m_7745_(id("shard_splash")));
        // Only keys whose m_135827_ equals "dorlero" are counted, so the game's own entries do not
        // affect the totals of 3.
        assertEquals(3, BuiltInRegistries.RECIPE_SERIALIZER.m_6566_().stream().filter(r -> r.m_135827_().equals("dorlero")).count());
        assertEquals(3, BuiltInRegistries.CREATIVE_MODE_TAB.m_6566_().stream().filter(r -> r.m_135827_().equals("dorlero")).count());
        // These counts pin the exact number of messages on each channel, so adding or removing a
        // packet changes them.
        assertEquals(2, NetworkRegistry.CHANNELS.get(id("main")).messages().size());
        assertEquals(28, NetworkRegistry.CHANNELS.get(id("movement")).messages().size());
        assertTrue(Minecraft.getInstance().f_91066_.keyMappings.stream().anyMatch(k -> k.getName().equals("Garganta")));
        var roots = h.console.server().m_129892_().m_82094_().getRoot().getChildren().stream().map(n -> n.getName()).toList();
        // Each root name is passed as the assertion message, so a failure names the missing
        // command.
        for (String r : List.of("aura", "cwe", "aloot", "lives", "capture", "capturebase", "move", "admininv", "au_ceprobe", "au_cedump"))
            assertTrue(roots.contains(r), r);
    }
}
