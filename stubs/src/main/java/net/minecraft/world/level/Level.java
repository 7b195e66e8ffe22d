/* Stand-in for Minecraft's Level, written from the mod's calls. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** One dimension: a flat world (stone below y=64, air above) plus the blocks set in it, its entities, time and what was played. */
public abstract class Level {
    // OVERWORLD
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    // NETHER
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    // END
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_;
    public static final int FLAT_TOP = 64;

    // isClientSide
    public final boolean f_46443_;
    public final boolean isClientSide;
    // random
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    /** Blocks set over the flat world, and the block entities; a client level may share the server's maps. */
    protected Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;
    /** Sounds, particles and other visual effects, newest last, for the console to print. */
    public final List<String> recorded = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.isClientSide = clientSide;
    }

    // dimension
    public ResourceKey<Level> m_46472_() { return dimension; }

    public ResourceKey<Level> dimension() { return dimension; }

    // isClientSide
    public boolean m_5776_() { return f_46443_; }

    public boolean isClientSide() { return f_46443_; }

    // getServer
    public abstract MinecraftServer m_7654_();

    public MinecraftServer getServer() { return m_7654_(); }

    // getRandom
    public RandomSource m_213780_() { return f_46441_; }

    // getGameTime
    public long m_46467_() { return gameTime; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long t) { gameTime = t; }

    // getGameRules
    public GameRules m_46469_() { return m_7654_().m_129900_(); }

    // getScoreboard
    public Scoreboard m_6188_() { return m_7654_().m_129896_(); }

    // getWorldBorder
    public WorldBorder m_6857_() { return border; }

    /** Records a visual or audible effect (kept to the last 2000). */
    public void record(String what) {
        recorded.add(what);
        if (recorded.size() > 2000) recorded.subList(0, 1000).clear();
    }

    // ---- blocks ----

    // getBlockState: a set block, else stone below y=64 and air above
    public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        if (s != null) return s;
        return (pos.m_123342_() < FLAT_TOP ? Blocks.STONE : Blocks.f_50016_).m_49966_();
    }

    // getFluidState
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }

    // isEmptyBlock
    public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }

    // setBlock with update flags; a replaced container drops its items, a new block may bring its block entity
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        blocks.put(pos, state);
        BlockEntity be = blockEntities.remove(pos);
        if (be instanceof Container c && !f_46443_) dropContents(c, pos);
        BlockEntity fresh = state.m_60734_().newBlockEntity(pos, state);
        if (fresh != null) {
            fresh.setLevel(this);
            blockEntities.put(pos, fresh);
        }
        return true;
    }

    private void dropContents(Container c, BlockPos pos) {
        for (int i = 0; i < c.m_6643_(); i++) {
            if (!c.m_8020_(i).m_41619_()) m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, c.m_8020_(i).m_41777_()));
        }
        c.m_6211_();
    }

    // setBlockAndUpdate
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    // getBlockEntity
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    // canSeeSky: nothing but air above
    public boolean m_46861_(BlockPos pos) { return pos.m_123342_() >= height(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }

    // getBrightness: sky light 15 where the sky is open, else 0; no block here gives off light
    public int m_45517_(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY && m_46861_(pos) ? 15 : 0; }

    // getHeightmapPos: the column's top counted block + 1
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), height(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    private int height(Heightmap.Types type, int x, int z) {
        int y = FLAT_TOP - 1;
        for (BlockPos p : blocks.keySet()) if (p.m_123341_() == x && p.m_123343_() == z) y = Math.max(y, p.m_123342_());
        boolean motion = type.name().startsWith("MOTION_BLOCKING");
        for (; ; y--) {
            BlockState s = m_8055_(new BlockPos(x, y, z));
            if (motion ? s.blocksMotion() || !s.m_60819_().isEmpty() : !s.m_60795_()) return y + 1;
        }
    }

    // noCollision: no colliding block inside the box
    public boolean m_45756_(Entity entity, AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
                    if (m_8055_(new BlockPos(x, y, z)).blocksMotion()) return false;
        return true;
    }

    // clip: walks the ray block by block and returns the first block the context counts
    public BlockHitResult m_45547_(ClipContext c) {
        Vec3 a = c.from, b = c.to;
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_;
        int x = (int) Math.floor(a.f_82479_), y = (int) Math.floor(a.f_82480_), z = (int) Math.floor(a.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), tdy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy), tdz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        double tx = sx == 0 ? 2 : (sx > 0 ? x + 1 - a.f_82479_ : a.f_82479_ - x) * tdx;
        double ty = sy == 0 ? 2 : (sy > 0 ? y + 1 - a.f_82480_ : a.f_82480_ - y) * tdy;
        double tz = sz == 0 ? 2 : (sz > 0 ? z + 1 - a.f_82481_ : a.f_82481_ - z) * tdz;
        Direction face = null;
        double t = 0;
        while (true) {
            BlockPos p = new BlockPos(x, y, z);
            if (c.hits(m_8055_(p))) {
                if (face == null) return new BlockHitResult(a, facing(dx, dy, dz, false), p, true);
                return new BlockHitResult(new Vec3(a.f_82479_ + dx * t, a.f_82480_ + dy * t, a.f_82481_ + dz * t), face, p, false);
            }
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                x += sx; t = tx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                y += sy; t = ty; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                z += sz; t = tz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(b, facing(dx, dy, dz, true), BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_));
    }

    /** The axis direction nearest to (dx,dy,dz), or its opposite when !along. */
    private static Direction facing(double dx, double dy, double dz, boolean along) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return (dx > 0) == along ? Direction.EAST : Direction.WEST;
        if (ay >= az) return (dy > 0) == along ? Direction.UP : Direction.DOWN;
        return (dz > 0) == along ? Direction.SOUTH : Direction.NORTH;
    }

    // ---- entities ----

    /** Entities now in this level. */
    public List<Entity> entities() { return entities; }

    public void addEntity(Entity e) { if (!entities.contains(e)) entities.add(e); }

    public void removeEntity(Entity e) { entities.remove(e); }

    // addFreshEntity: posts EntityJoinLevelEvent; cancelling keeps it out
    public boolean m_7967_(Entity e) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        addEntity(e);
        return true;
    }

    // getEntitiesOfClass
    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities())) {
            if (cls.isInstance(e) && e.m_20191_().m_82381_(box) && test.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }

    // getEntities: all but one, inside the box and passing the test
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = m_6443_(Entity.class, box, test);
        out.remove(except);
        return out;
    }

    // ---- sounds and particles (recorded) ----

    // playSound at a block
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_5594_(except, pos, sound, source, volume, pitch);
    }

    // playSound at a point
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(String.format("sound %s %s %.2f %.2f %.2f vol=%.2f pitch=%.2f", sound.m_11660_(), source, x, y, z, volume, pitch));
    }

    /** An entity's visual event (e.g. 47/48: the item in a hand broke), recorded. */
    public void broadcastEntityEvent(Entity e, byte id) { record("entity event " + id + " " + e.m_7755_().getString()); }

    // addParticle
    public void m_7106_(ParticleOptions p, double x, double y, double z, double vx, double vy, double vz) {
        record(String.format("particle %s %.2f %.2f %.2f v=%.3f,%.3f,%.3f", particleName(p), x, y, z, vx, vy, vz)
                + (p == p.m_6012_() ? "" : " (" + p + ")")); // options beyond the type: dust colour and size, item, block
    }

    protected static ResourceLocation particleName(ParticleOptions p) { return BuiltInRegistries.PARTICLE_TYPE.m_7981_(p.m_6012_()); }
}
