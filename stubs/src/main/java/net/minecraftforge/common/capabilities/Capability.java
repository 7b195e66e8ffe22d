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

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
