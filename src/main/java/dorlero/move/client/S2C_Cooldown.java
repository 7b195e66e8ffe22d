/*
 * Server-to-client cooldown message that carries a key, a total and the server's current time, and
 * on the client hands all three to AbilityCooldownHud.push.
 */
package dorlero.move.client;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2C_Cooldown {
    public final String key;
    public final int total;
    public final long serverNow;

    public S2C_Cooldown(String key, int total, long serverNow) {
        this.key = key; this.total = total; this.serverNow = serverNow;
    }

    /**
     * Fields are written as key, then total, then serverNow, and decode must read them back in
     * exactly that order.
     */
    public static void encode(S2C_Cooldown m, FriendlyByteBuf buf) {
        buf.m_130070_(m.key);
        buf.m_130130_(m.total);
        buf.m_130103_(m.serverNow);
    }

    public static S2C_Cooldown decode(FriendlyByteBuf buf) {
        return new S2C_Cooldown(buf.m_130277_(), buf.m_130242_(), buf.m_130258_());
    }

    public static void handle(S2C_Cooldown m, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork runs the HUD update on the client main thread rather than the network thread
        // that received the packet.
        ctx.get().enqueueWork(() -> AbilityCooldownHud.push(m.key, m.total, m.serverNow));
        ctx.get().setPacketHandled(true);
    }
}
