/* Stand-in for Minecraft's ServerLevel, written from the mod's calls. */
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** A level on the server: its data storage, scheduled block ticks, and a tick that runs its entities. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<ScheduledTick> scheduled = new ArrayList<>();

    private record ScheduledTick(BlockPos pos, Block block, long due) { }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    // getDataStorage
    public DimensionDataStorage m_8895_() { return dataStorage; }

    // players
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (var e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public List<ServerPlayer> players() { return m_6907_(); }

    // getSharedSpawnPos: the surface at (0, 0)
    public BlockPos m_220360_() { return m_5452_(Heightmap.Types.WORLD_SURFACE, BlockPos.ZERO); }

    // scheduleTick: the block ticks after delay game ticks, if still there
    public void m_186460_(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay)); }

    // sendParticles: recorded; returns how many were sent
    public int m_8767_(ParticleOptions p, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        record(String.format("particles %s %.2f %.2f %.2f x%d spread=%.2f,%.2f,%.2f speed=%.2f", particleName(p), x, y, z, count, dx, dy, dz, speed));
        return count;
    }

    /** One game tick: time, due block ticks, then each entity's own tick (players between PlayerTickEvent START and END). */
    public void tick() {
        gameTime++;
        for (ScheduledTick t : new ArrayList<>(scheduled)) {
            if (t.due > gameTime) continue;
            scheduled.remove(t);
            if (m_8055_(t.pos).m_60713_(t.block)) t.block.tick(m_8055_(t.pos), this, t.pos);
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_() || !entities.contains(e)) continue;
            if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            e.tick();
            if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
    }
}
