package com.brarilin.dorlero.client.aura;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side master switch for all aura visuals,
 * plus per-player switches that apply while the master switch is on.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientAuraState {
    private ClientAuraState() {}

    //ON by default
    private static volatile boolean masterEnabled = true;

    /**
     * The concurrent map and the volatile flag let the toggles be written and read on different
     * threads without locking.
     */
    private static final ConcurrentHashMap<UUID, Boolean> ENABLED_BY_PLAYER = new ConcurrentHashMap<>();

    public static boolean isEnabled() {
        return masterEnabled;
    }

    //Players without an entry count as enabled
    public static boolean isEnabled(UUID playerId) {
        // The master switch overrides per-player entries; turning it back on restores each
        // player's stored choice.
        if (!masterEnabled) 
            return false;
        // A null id counts as enabled, because the map cannot hold null keys.
        if (playerId == null) 
            return true;
        return ENABLED_BY_PLAYER.getOrDefault(playerId, true);
    }

    public static void setEnabled(boolean on) {
        masterEnabled = on;
    }

    public static void setEnabled(UUID playerId, boolean on) {
        if (playerId == null) 
            return;
        ENABLED_BY_PLAYER.put(playerId, on);
    }
    
    public static void clearAll() {
        // This also drops every per-player entry, so all players revert to enabled.
        ENABLED_BY_PLAYER.clear();
        masterEnabled = true; //reset to default ON
    }
}
