/* Stand-in for Minecraft's ServerPlayer, written from the mod's calls. */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import host.Transcript;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/** A player on the server; what it is told is printed with its name. */
public class ServerPlayer extends Player {
    // server
    public final MinecraftServer f_8924_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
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
}
