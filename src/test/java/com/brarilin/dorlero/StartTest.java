package com.brarilin.dorlero;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import host.Loader;
import host.TestHost;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.network.NetworkRegistry;

class StartTest {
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
        assertEquals(3, BuiltInRegistries.RECIPE_SERIALIZER.m_6566_().stream().filter(r -> r.m_135827_().equals("dorlero")).count());
        assertEquals(3, BuiltInRegistries.CREATIVE_MODE_TAB.m_6566_().stream().filter(r -> r.m_135827_().equals("dorlero")).count());
        assertEquals(2, NetworkRegistry.CHANNELS.get(id("main")).messages().size());
        assertEquals(28, NetworkRegistry.CHANNELS.get(id("movement")).messages().size());
        assertTrue(Minecraft.getInstance().f_91066_.keyMappings.stream().anyMatch(k -> k.getName().equals("Garganta")));
        var roots = h.console.server().m_129892_().m_82094_().getRoot().getChildren().stream().map(n -> n.getName()).toList();
        for (String r : List.of("aura", "cwe", "aloot", "lives", "capture", "capturebase", "move", "admininv", "au_ceprobe", "au_cedump"))
            assertTrue(roots.contains(r), r);
    }

    /** Every class of the mod that carries @Mod.EventBusSubscriber listens on the bus it names. */
    @Test
    void everySubscriberClassOfTheModIsOnItsBus() throws Exception {
        new TestHost();
        Pattern pkg = Pattern.compile("package ([\\w.]+);"), cls = Pattern.compile("@Mod\\.EventBusSubscriber\\(([^)]*)\\)\\s*(?:public\\s+)?(?:static\\s+)?(?:final\\s+)?class (\\w+)");
        int found = 0;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                String src = Files.readString(f);
                Matcher p = pkg.matcher(src);
                assertTrue(p.find());
                Matcher m = cls.matcher(src);
                while (m.find()) {
                    // a nested subscriber class is Outer$Inner
                    String simple = m.group(2);
                    EventBus bus = m.group(1).contains("Bus.MOD") ? Loader.MOD_BUS : (EventBus) MinecraftForge.EVENT_BUS;
                    Class<?> c = Loader.subscribers().stream().filter(k -> k.getName().startsWith(p.group(1) + ".")
                            && (k.getSimpleName().equals(simple))).findFirst().orElse(null);
                    assertNotNull(c, simple);
                    if (src.substring(m.end()).contains("@SubscribeEvent")) assertTrue(bus.owners().contains(c.getName()), simple);
                    found++;
                }
            }
        }
        assertEquals(Loader.subscribers().size(), found);
    }

    @Test
    void moveListAndTheCeBridgeCommandsAnswerWithoutJujutsuCraft() {
        TestHost h = new TestHost();
        String out = h.out("join Cee op", "/move list", "/au_ceprobe get", "/au_ceprobe add 5", "/au_cedump");
        assertTrue(out.contains("Moves: moonwalk, wallrun, shadowswap, groundslide, shunpo, flyingthunder, kunaiwarp, pulseblink, "
                + "gargantastep, thunderroad, sandmastery, frostwake, shadowmelt"), out);
        assertTrue(out.contains("bridgeAvailable=false"), out);
        assertTrue(out.contains("[AU] CE add 5 → applied=0"), out);
        assertTrue(out.contains("[AU] Could not locate JJK PlayerVariables object."), out);
    }
}
