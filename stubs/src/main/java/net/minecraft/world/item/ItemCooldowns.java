/* Stand-in for Minecraft's ItemCooldowns, written from the mod's calls. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's per-item cooldowns, in ticks left. */
public class ItemCooldowns {
    private final Map<Item, Integer> left = new HashMap<>();

    // addCooldown
    public void m_41524_(Item item, int ticks) { left.put(item, ticks); }

    public boolean isOnCooldown(Item item) { return left.containsKey(item); }

    /** One tick passes; finished cooldowns are removed. */
    public void tick() { left.replaceAll((k, v) -> v - 1); left.values().removeIf(v -> v <= 0); }
}
