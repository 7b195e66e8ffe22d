/* Stand-in for Forge's ModList, written from the mod's calls. */
package net.minecraftforge.fml;

import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.fml.common.Mod;

/** The mods loaded here: minecraft, forge and each @Mod class the loader found. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modid) {
        Set<String> ids = new HashSet<>(Set.of("minecraft", "forge"));
        for (Class<?> c : host.Loader.mods()) ids.add(c.getAnnotation(Mod.class).value());
        return ids.contains(modid);
    }
}
