/* Stand-in for Forge's RegisterEvent, written from the mod's calls. */
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceKey;
import net.minecraftforge.eventbus.api.Event;

/** Fired on the mod bus once per registry, in Registries.ORDER. */
public class RegisterEvent extends Event {
    private final ResourceKey<?> key;
    private final MappedRegistry<?> registry;

    public RegisterEvent(ResourceKey<?> key, MappedRegistry<?> registry) {
        this.key = key;
        this.registry = registry;
    }

    public ResourceKey<?> getRegistryKey() { return key; }

    public MappedRegistry<?> getRegistry() { return registry; }
}
