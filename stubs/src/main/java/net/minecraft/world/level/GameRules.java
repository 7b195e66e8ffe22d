/* Stand-in for Minecraft's GameRules, written from the mod's calls. */
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

/** The server's boolean rules by name, with their defaults; saved with the world. */
public class GameRules {
    private static final Map<String, Boolean> DEFAULTS = new LinkedHashMap<>();
    // RULE_KEEPINVENTORY
    public static final Key<BooleanValue> f_46133_ = new Key<>("keepInventory", false);

    private final Map<String, BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() {
        DEFAULTS.forEach((n, d) -> rules.put(n, new BooleanValue(d)));
    }

    // getBoolean
    public boolean m_46207_(Key<BooleanValue> key) { return rules.get(key.id).value; }

    /** The rule under a name (as /gamerule types it), or null. */
    public BooleanValue byName(String name) { return rules.get(name); }

    public Map<String, BooleanValue> all() { return rules; }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        rules.forEach((n, v) -> t.m_128379_(n, v.value));
        return t;
    }

    public void load(CompoundTag t) {
        rules.forEach((n, v) -> { if (t.m_128441_(n)) v.value = t.m_128471_(n); });
    }

    public static final class Key<T> {
        private final String id;

        Key(String id, boolean def) {
            this.id = id;
            DEFAULTS.put(id, def);
        }
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        // set
        public void m_46246_(boolean v, MinecraftServer server) { value = v; }

        @Override
        public String toString() { return String.valueOf(value); }
    }
}
