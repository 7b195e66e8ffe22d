/* Stand-in for Minecraft's MappedRegistry, written from the mod's calls. */
package net.minecraft.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

/** Entries by location, in registration order; the game's and Forge's view of one table. */
public class MappedRegistry<T> implements Registry<T>, IForgeRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public ResourceKey<? extends Registry<T>> getRegistryKey() { return key; }

    /** Adds an entry; a second entry under one location is an error, as in the game. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // This stub has no frozen state, so registering after start-up never fails, while the
        // game's registry throws once it is frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }

    @Override
    public ResourceLocation m_7981_(T value) { return byValue.get(value); }

    @Override
    public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override
    public Set<ResourceLocation> m_6566_() { return Collections.unmodifiableSet(byId.keySet()); }

    @Override
    public T getValue(ResourceLocation id) { return m_7745_(id); }

    @Override
    public ResourceLocation getKey(T value) { return m_7981_(value); }

    @Override
    public boolean containsKey(ResourceLocation id) { return m_7804_(id); }

    @Override
    public boolean containsValue(T value) { return byValue.containsKey(value); }

    @Override
    public Set<ResourceLocation> getKeys() { return m_6566_(); }

    @Override
    public java.util.Collection<T> getValues() { return Collections.unmodifiableCollection(byId.values()); }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> getEntries() {
        Map<ResourceKey<T>, T> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, T> e : byId.entrySet()) out.put(ResourceKey.m_135785_(key, e.getKey()), e.getValue());
        return out.entrySet();
    }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byId.values()).iterator(); }
}
