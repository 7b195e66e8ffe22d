/* Stand-in for Minecraft's ServerGamePacketListenerImpl, written from the mod's calls. */
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** A player's connection; what the server told the client is recorded in {@link #sent}. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<String> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // teleport: moves the player and tells the client
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        player.m_6021_(x, y, z);
        player.m_146922_(yRot);
        player.m_146926_(xRot);
        sent.add(String.format("teleport %.2f %.2f %.2f", x, y, z));
    }
}
