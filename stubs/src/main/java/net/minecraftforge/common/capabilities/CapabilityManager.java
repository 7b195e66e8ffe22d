/* Stand-in for Forge's CapabilityManager, written from the mod's calls. */
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out the one Capability of each type, whether asked before or after it is registered. */
public class CapabilityManager {
    private static final Map<String, Capability<?>> CAPS = new ConcurrentHashMap<>();

    /** The registered capabilities' names, for the host's start report. */
    public static java.util.List<String> registered() { return CAPS.values().stream().filter(Capability::isRegistered).map(Capability::getName).sorted().toList(); }

    public static <T> Capability<T> get(CapabilityToken<T> token) { return get(token.getType()); }

    @SuppressWarnings("unchecked")
    static <T> Capability<T> get(String typeName) {
        return (Capability<T>) CAPS.computeIfAbsent(typeName, Capability::new);
    }
}
