/* Stand-in for Forge's MissingMappingsEvent, written from the mod's calls. */
package net.minecraftforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the FORGE bus when saved data names an id its registry no longer has. */
public class MissingMappingsEvent extends Event {
    private final ResourceKey<?> registry;
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(ResourceKey<?> registry, List<Mapping<?>> mappings) {
        this.registry = registry;
        this.mappings = mappings;
    }

    /** The missing ids of that registry in that namespace. */
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registry, String namespace) {
        if (registry != this.registry) return List.of();
        return mappings.stream().filter(m -> m.key.m_135827_().equals(namespace)).map(m -> (Mapping<T>) m).toList();
    }

    /** For the host: posts the event for one unknown id; what a listener remapped it to, or null. */
    public static <T> T resolve(ResourceKey<? extends Registry<T>> registry, ResourceLocation id) {
        Mapping<T> m = new Mapping<>(id);
        MinecraftForge.EVENT_BUS.post(new MissingMappingsEvent(registry, List.of(m)));
        if (m.action == Action.FAIL) throw new IllegalStateException("Missing " + registry.m_135782_() + " entry " + id);
        if (m.action == Action.WARN) host.Transcript.print("loader", "missing " + registry.m_135782_() + " entry " + id);
        return m.action == Action.REMAP ? m.target : null;
    }

    public enum Action { DEFAULT, IGNORE, WARN, FAIL, REMAP }

    public static class Mapping<T> {
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        public Mapping(ResourceLocation key) { this.key = key; }

        public ResourceLocation getKey() { return key; }

        public void remap(T target) {
            this.target = target;
            action = Action.REMAP;
        }

        public void ignore() { action = Action.IGNORE; }

        public void warn() { action = Action.WARN; }

        public void fail() { action = Action.FAIL; }
    }
}
