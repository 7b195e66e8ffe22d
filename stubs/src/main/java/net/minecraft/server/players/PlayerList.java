/* Stand-in for Minecraft's PlayerList, written from the mod's calls. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The players online, and the ops (permission level 4). */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer getServer() { return server; }

    // getPlayers
    public List<ServerPlayer> m_11314_() { return players; }

    public List<ServerPlayer> getPlayers() { return players; }

    // getPlayer by id
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    // getPlayerByName, ignoring case
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    // getPlayerCount
    public int m_11309_() { return players.size(); }

    // op
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    // deop
    public void m_5750_(GameProfile profile) { ops.remove(profile.getId()); }

    // isOp
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public Set<UUID> ops() { return ops; }

    public int opLevel(GameProfile profile) { return m_11303_(profile) ? 4 : 0; }
}
