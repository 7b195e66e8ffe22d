/* Stand-in for Minecraft's MinecraftServer, written from the mod's calls. */
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import host.Transcript;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** The integrated server: three levels, the players, the commands, game rules, scoreboard, tick count and game time; saved under its world folder. */
public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final Scoreboard scoreboard = new Scoreboard();
    private int tickCount;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // The three levels are fixed here; Minecraft creates one level for each dimension in its
        // registry, including dimensions that data packs add.
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data")));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, worldDir.resolve("DIM-1/data")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, worldDir.resolve("DIM1/data")));
    }

    public Path worldDir() { return worldDir; }

    /** Reads the host's own state, then lets the mods register their commands. */
    public void start() {
        CompoundTag host = read(worldDir.resolve("host.dat"));
        // Here the tick count carries over between runs through host.dat; Minecraft's server keeps
        // it only in memory and starts again from zero on each launch.
        tickCount = host.m_128451_("tickCount");
        for (ServerLevel l : levels.values()) l.setGameTime(host.m_128454_("gameTime"));
        gameRules.load(host.m_128469_("gameRules"));
        ListTag ops = host.m_128437_("ops", Tag.TAG_INT_ARRAY);
        for (int i = 0; i < ops.size(); i++) playerList.ops().add(uuidOf((IntArrayTag) ops.get(i)));
        ServerLifecycleHooks.setCurrentServer(this);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
    }

    private static UUID uuidOf(IntArrayTag t) {
        int[] a = t.getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private static CompoundTag read(Path f) {
        try {
            CompoundTag t = Files.isRegularFile(f) ? NbtIo.read(f.toFile()) : null;
            return t == null ? new CompoundTag() : t;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(CompoundTag t, Path f) {
        try {
            Files.createDirectories(f.getParent());
            NbtIo.write(t, f.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // overworld
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel overworld() { return m_129783_(); }

    // getLevel
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }

    // getPlayerList
    public PlayerList m_6846_() { return playerList; }

    public PlayerList getPlayerList() { return playerList; }

    // getTickCount
    public int m_129921_() { return tickCount; }

    public int getTickCount() { return tickCount; }

    // getGameRules
    public GameRules m_129900_() { return gameRules; }

    // getScoreboard
    public Scoreboard m_129896_() { return scoreboard; }

    // getCommands
    public Commands m_129892_() { return commands; }

    // createCommandSourceStack: the console
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, "Server", 4, false); }

    /** A player joins: its saved data is read back, or it starts at the overworld's spawn. */
    public ServerPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameProfile profile = new GameProfile(id, name);
        if (op) playerList.m_5749_(profile);
        CompoundTag saved = read(playerFile(id));
        ServerLevel level = m_129783_();
        if (saved.m_128441_("dim")) {
            ServerLevel l = levels.get(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("dim"))));
            if (l != null) level = l;
        }
        ServerPlayer p = new ServerPlayer(this, level, profile);
        if (saved.m_128441_("dim")) p.loadHostData(saved);
        else {
            BlockPos spawn = level.m_220360_();
            p.m_6034_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        }
        level.addEntity(p);
        playerList.m_11314_().add(p);
        Transcript.print("console", name + " joined the game");
        // The console's client is the one that connects, so it follows the player before login.
        net.minecraft.client.Minecraft.follow(p);
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** A player leaves: its data is saved. */
    public void leave(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));
        write(p.saveHostData(), playerFile(p.m_20148_()));
        playerList.m_11314_().remove(p);
        p.m_9236_().removeEntity(p);
        Transcript.print("console", p.m_36316_().getName() + " left the game");
    }

    private Path playerFile(UUID id) { return worldDir.resolve("playerdata").resolve(id + ".dat"); }

    /** One tick: ServerTickEvent START, each level's tick (time, block ticks, entities and players), END; then dead players respawn. */
    public void tick() {
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel l : levels.values()) l.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        // Dead players' clients click Respawn.
        for (ServerPlayer p : playerList.m_11314_().toArray(new ServerPlayer[0])) if (p.isDeadOrDying()) playerList.respawn(p);
    }

    /** Saves players, world data and the host's own state. */
    public void stop() {
        for (ServerPlayer p : playerList.m_11314_().toArray(new ServerPlayer[0])) leave(p);
        for (ServerLevel l : levels.values()) l.m_8895_().save();
        CompoundTag host = new CompoundTag();
        host.m_128405_("tickCount", tickCount);
        host.m_128356_("gameTime", m_129783_().m_46467_());
        host.m_128365_("gameRules", gameRules.save());
        ListTag ops = new ListTag();
        for (UUID id : playerList.ops()) {
            CompoundTag u = new CompoundTag();
            u.m_128362_("id", id);
            ops.add(u.get("id"));
        }
        host.m_128365_("ops", ops);
        write(host, worldDir.resolve("host.dat"));
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.setCurrentServer(null);
    }

    public void broadcast(Component c) {
        for (ServerPlayer p : playerList.m_11314_()) p.m_213846_(c);
    }
}
