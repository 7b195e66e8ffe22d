/* Stand-in for Minecraft's ServerPlayer, written from the mod's calls. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import host.Transcript;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server; what it is told is printed with its name. */
public class ServerPlayer extends Player {
    // server
    public final MinecraftServer f_8924_;
    // connection
    public final ServerGamePacketListenerImpl f_8906_;
    // gameMode
    public final ServerPlayerGameMode f_8941_;
    private BlockPos respawnPos;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        // Each player builds its own connection here; in Minecraft the connection is assigned by
        // the player list when the player logs in.
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    // serverLevel
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public ServerLevel serverLevel() { return m_284548_(); }

    @Override
    protected int m_8088_() { return f_8924_.m_6846_().opLevel(m_36316_()); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        Transcript.print(m_36316_().getName() + (actionBar ? " actionbar" : ""), message.getString());
    }

    // sendSystemMessage
    public void m_213846_(Component message) { m_5661_(message, false); }

    public void sendSystemMessage(Component message) { m_213846_(message); }

    // teleportTo (another level)
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != m_9236_()) setLevel(to);
        m_6021_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean isSpectator() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    public boolean setGameMode(GameType mode) { return f_8941_.m_143473_(mode); }

    // onUpdateAbilities: the client is sent the abilities
    public void m_6885_() {
        var a = m_150110_();
        // Rather than sending an abilities packet as Minecraft does, this stub adds a line of text
        // to the connection's sent list.
        f_8906_.sent.add("abilities invulnerable=" + a.f_35934_ + " instabuild=" + a.f_35937_ + " mayfly=" + a.mayfly + " flying=" + a.flying + " mayBuild=" + a.mayBuild);
    }

    // resetSentInfo: health and food are sent to the client again
    public void m_7583_() { f_8906_.sent.add("health " + m_21223_() + " food " + m_36324_().getFoodLevel()); }

    // getRespawnPosition (null: the world spawn)
    public BlockPos m_8961_() { return respawnPos; }

    // getRespawnDimension
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    public void setRespawnPosition(ResourceKey<Level> dim, BlockPos pos) {
        respawnDimension = pos == null ? Level.f_46428_ : dim;
        respawnPos = pos;
    }

    /** The drop key: the selected stack (or one of it) is thrown; ItemTossEvent may cancel the throw. */
    public boolean drop(boolean fullStack) {
        ItemStack sel = m_21205_();
        if (sel.m_41619_()) return false;
        int n = fullStack ? sel.m_41613_() : 1;
        ItemStack thrown = sel.m_41777_();
        thrown.m_41764_(n);
        sel.m_41774_(n);
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), thrown);
        e.setPickUpDelay(40);
        e.m_20256_(m_20154_().m_82490_(0.3));
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(e, this))) return false; // the stack is gone unless a listener gives it back
        m_9236_().m_7967_(e);
        return true;
    }

    /**
     * The new player after a respawn (or a return from the End) takes over from the old one: game mode,
     * respawn point, persisted Forge data; the inventory too when nothing was lost. Posts PlayerEvent.Clone.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        f_8941_.m_143473_(old.f_8941_.m_9290_());
        setRespawnPosition(old.respawnDimension, old.respawnPos);
        if (keepEverything || m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            for (int i = 0; i < old.m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i).m_41777_());
        }
        // Keeping everything carries over only health and tags here; Minecraft's own restore also
        // copies food, experience and more.
        if (keepEverything) {
            m_21153_(old.m_21223_());
            m_19880_().addAll(old.m_19880_());
        }
        if (old.getPersistentData().m_128441_("PlayerPersisted")) getPersistentData().m_128365_("PlayerPersisted", old.getPersistentData().m_128469_("PlayerPersisted").copy());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    @Override
    public CompoundTag saveHostData() {
        CompoundTag t = super.saveHostData();
        t.m_128359_("playerGameType", f_8941_.m_9290_().name());
        t.m_128379_("invulnerable", m_150110_().f_35934_);
        if (respawnPos != null) {
            t.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
            t.putIntArray("SpawnPos", new int[] {respawnPos.m_123341_(), respawnPos.m_123342_(), respawnPos.m_123343_()});
        }
        return t;
    }

    private static BlockPos posOf(int[] a) { return a.length == 3 ? new BlockPos(a[0], a[1], a[2]) : null; }

    @Override
    public void loadHostData(CompoundTag t) {
        super.loadHostData(t);
        if (t.m_128441_("playerGameType")) f_8941_.m_143473_(GameType.valueOf(t.m_128461_("playerGameType")));
        m_150110_().f_35934_ = t.m_128471_("invulnerable");
        if (t.m_128441_("SpawnPos")) {
            setRespawnPosition(ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_,
                    new net.minecraft.resources.ResourceLocation(t.m_128461_("SpawnDimension"))), posOf(t.getIntArray("SpawnPos")));
        }
    }
}
