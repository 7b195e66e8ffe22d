/* Stand-in for Minecraft's Registry, written from the mod's calls. */
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named table of game objects by location. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    // get
    T m_7745_(ResourceLocation id);

    // getKey
    ResourceLocation m_7981_(T value);

    // containsKey
    boolean m_7804_(ResourceLocation id);

    // keySet
    Set<ResourceLocation> m_6566_();

    // getOptional
    default Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(m_7745_(id)); }
}
