/* Part of the host stand-in: loads the mod the way Forge would. */
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.Bootstrap;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Scans the compiled classes on the class path for the @Mod class and every
 * @Mod.EventBusSubscriber class, constructs the mod, registers the subscribers on their bus
 * (both Dists, as in single-player) and runs the setup events. Runs once per JVM.
 */
public final class Loader {
    public static final EventBus MOD_BUS = new EventBus("MOD");
    private static final List<Class<?>> MODS = new ArrayList<>();
    private static final List<Class<?>> SUBSCRIBERS = new ArrayList<>();
    private static boolean loaded;

    private Loader() {}

    public static List<Class<?>> mods() { return MODS; }

    public static List<Class<?>> subscribers() { return SUBSCRIBERS; }

    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        scan();
        Bootstrap.bootStrap();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(MOD_BUS));
        for (Class<?> mod : MODS) {
            try {
                mod.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot construct mod " + mod.getName(), e);
            }
            Transcript.print("loader", "constructed mod " + mod.getAnnotation(Mod.class).value() + " (" + mod.getName() + ")");
        }
        for (Class<?> c : SUBSCRIBERS) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : (EventBus) MinecraftForge.EVENT_BUS).register(c);
        }
        Transcript.print("loader", SUBSCRIBERS.size() + " event subscribers registered");
        for (var key : Registries.ORDER) {
            MappedRegistry<?> reg = BuiltInRegistries.byKey(key);
            MOD_BUS.post(new RegisterEvent(key, reg));
            long mine = reg.m_6566_().stream().filter(id -> !id.m_135827_().equals("minecraft")).count();
            if (mine > 0) Transcript.print("loader", key.m_135782_() + ": " + mine + " entries of the mod");
        }
        MOD_BUS.post(new RegisterCapabilitiesEvent());
        // Posted synchronously on the calling thread to every listener in turn; Forge dispatches
        // these setup events to mods in parallel on worker threads.
        MOD_BUS.post(new FMLCommonSetupEvent());
        // Posted whether or not a client is present; Forge fires client setup only on a physical
        // client.
        MOD_BUS.post(new FMLClientSetupEvent());
        MOD_BUS.post(new RegisterKeyMappingsEvent());
        NetworkRegistry.CHANNELS.forEach((id, ch) -> Transcript.print("loader", "channel " + id + ": " + ch.messages().size() + " messages " + ch.messages()));
        Transcript.print("loader", "capabilities " + CapabilityManager.registered());
        Transcript.print("loader", "key mappings " + Minecraft.getInstance().f_91066_.keyMappings.stream().map(k -> k.getName()).toList());
        Transcript.print("loader", MenuScreens.registered() + " menu screens");
    }

    /** Every class file under the class path's folders; loaded without running static initialisers. */
    private static void scan() {
        ClassLoader cl = Loader.class.getClassLoader();
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> roots = cl.getResources("");
            while (roots.hasMoreElements()) {
                URL u = roots.nextElement();
                // Only folder roots on the class path are walked, so a mod whose classes sit
                // inside a jar is never found; Forge instead finds mods through each jar's
                // mods.toml metadata.
                if (!"file".equals(u.getProtocol())) continue;
                Path root = Paths.get(u.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                        String rel = root.relativize(f).toString();
                        names.add(rel.substring(0, rel.length() - 6).replace(java.io.File.separatorChar, '.'));
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        names.sort(null);
        for (String n : names) {
            Class<?> c;
            try {
                c = Class.forName(n, false, cl);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (c.isAnnotationPresent(Mod.class)) MODS.add(c);
            if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) SUBSCRIBERS.add(c);
        }
    }
}
