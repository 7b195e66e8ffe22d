/* Stand-in for Minecraft's ClientLevel, written from the mod's calls. */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Scoreboard;

/**
 * The client's view of the server level its player is in: the same blocks and entities
 * (its own LocalPlayer in place of the server's twin); the game time is synced each tick. Particles and
 * sounds are recorded in Level.recorded.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.m_46472_(), true);
        this.server = server;
    }

    public ServerLevel serverLevel() { return server; }

    // getServer: a client level has none
    @Override
    public MinecraftServer m_7654_() { return null; }

    // getScoreboard: the teams as the server sends them
    @Override
    public Scoreboard m_6188_() { return server.m_6188_(); }

    // getBlockState
    @Override
    public BlockState m_8055_(BlockPos pos) { return server.m_8055_(pos); }

    /** The client's own entities, then the server's others (the ones it tracks). */
    @Override
    public List<Entity> entities() {
        List<Entity> out = new ArrayList<>(entities);
        for (Entity e : server.entities()) {
            if (entities.stream().noneMatch(c -> c.m_20148_().equals(e.m_20148_()))) out.add(e);
        }
        return out;
    }
}
