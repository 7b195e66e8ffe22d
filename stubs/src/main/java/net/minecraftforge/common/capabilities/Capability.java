/* Stand-in for Forge's Capability, written from the mod's calls. */
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** The handle of one capability type, named by the type's class name; one instance per type. */
public class Capability<T> {
    private final String name;
    private boolean registered;

    Capability(String name) { this.name = name; }

    public String getName() { return name; }

    public boolean isRegistered() { return registered; }

    void register() { registered = true; }

    /** inst when toCheck is this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> inst) {
        return this == toCheck ? inst.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
