/* Stand-in for Minecraft's ResourceKey, written from the mod's calls. */
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A registry name plus a location; keys are interned, so == and equals agree. */
public class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();
    /**
     * The registry name is read only by toString in this stub, unlike Minecraft's ResourceKey,
     * which also exposes it through registry() and compares keys with isFor.
     */
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    // create
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registry.location + "/" + location, k -> new ResourceKey<>(registry.location, location));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends net.minecraft.core.Registry<T>> registry, ResourceLocation location) {
        return m_135785_(registry, location);
    }

    // createRegistryKey
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<net.minecraft.core.Registry<T>> m_135788_(ResourceLocation name) {
        return (ResourceKey<net.minecraft.core.Registry<T>>) KEYS.computeIfAbsent("minecraft:root/" + name, k -> new ResourceKey<>(new ResourceLocation("root"), name));
    }

    // location
    public ResourceLocation m_135782_() { return location; }

    public ResourceLocation location() { return location; }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
