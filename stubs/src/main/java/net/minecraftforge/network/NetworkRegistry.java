/* Stand-in for Forge's NetworkRegistry, written from the mod's calls. */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's channels by name, and the traffic delivered on them (for the console). */
public class NetworkRegistry {
    public static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();
    /** One line per delivered message: "channel Class DIRECTION [player] handled". */
    public static final List<String> TRAFFIC = new ArrayList<>();

    /** Both sides run the same version here, so the acceptance checks are asked about our own version. */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        String v = version.get();
        if (!clientAccepts.test(v) || !serverAccepts.test(v))
            throw new IllegalStateException("channel " + name + " refuses its own version " + v);
        SimpleChannel ch = new SimpleChannel(name);
        CHANNELS.put(name, ch);
        return ch;
    }
}
