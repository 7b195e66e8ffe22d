/* Stand-in for Minecraft's PlayerList, written from the mod's calls. */
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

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

    // op
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }

    // isOp
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public Set<UUID> ops() { return ops; }

    public int opLevel(GameProfile profile) { return m_11303_(profile) ? 4 : 0; }

    /** The client clicked Respawn: a new player takes over from the dead one (Clone), at its respawn point or the world spawn. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = old.m_8961_() == null ? null : server.m_129880_(old.m_8963_());
        if (level == null) level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, old.m_36316_());
        old.invalidateCaps(); // the dead player has left its level by the time the new one takes over
        p.restoreFrom(old, false);
        BlockPos at = old.m_8961_() != null ? old.m_8961_() : level.m_220360_();
        p.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        old.m_6915_();
        old.m_9236_().removeEntity(old);
        level.addEntity(p);
        players.set(players.indexOf(old), p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(p, false));
        return p;
    }
}
