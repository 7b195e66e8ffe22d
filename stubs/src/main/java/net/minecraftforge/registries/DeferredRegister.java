/* Stand-in for Forge's DeferredRegister, written from the mod's calls. */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries of one mod for one registry, made and added when the registry's RegisterEvent fires. */
public class DeferredRegister<T> {
    private record Entry<T>(RegistryObject<T> handle, Supplier<? extends T> make) {}

    private final ResourceKey<? extends Registry<T>> key;
    private final String modid;
    private final List<Entry<T>> entries = new ArrayList<>();
    private boolean attached;

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modid) {
        this.key = key;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) { return new DeferredRegister<>(registry.getRegistryKey(), modid); }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) { return new DeferredRegister<>(key, modid); }

    /**
     * This stub accepts a repeated name and a registration after the RegisterEvent fired; Forge
     * throws on a duplicate name and on any entry added once that event was seen.
     */
    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> make) {
        RegistryObject<I> handle = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.add(new Entry<>((RegistryObject<T>) handle, make));
        return handle;
    }

    public void register(IEventBus bus) {
        if (attached) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        attached = true;
        bus.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false, RegisterEvent.class, this::fill);
    }

    @SuppressWarnings("unchecked")
    private void fill(RegisterEvent e) {
        if (e.getRegistryKey() != key) return;
        MappedRegistry<T> reg = (MappedRegistry<T>) e.getRegistry();
        for (Entry<T> en : entries) en.handle().set(reg.register(en.handle().getId(), en.make().get()));
    }

    public List<RegistryObject<T>> getEntries() { return entries.stream().map(Entry::handle).toList(); }
}
