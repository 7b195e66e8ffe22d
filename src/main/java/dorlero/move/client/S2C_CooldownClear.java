/*
 * Server-to-client message that tells the client HUD to drop the cooldown stored under one key,
 * via AbilityCooldownHud.clear queued onto the main thread.
 */
package dorlero.move.client;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class S2C_CooldownClear {
    public final String key;
    public S2C_CooldownClear(String key) { this.key = key; }

    /**
     * Only the key string travels, so encode and decode must agree on that single field.
     */
    public static void encode(S2C_CooldownClear m, FriendlyByteBuf buf) { buf.m_130070_(m.key); }
    public static S2C_CooldownClear decode(FriendlyByteBuf buf) { return new S2C_CooldownClear(buf.m_130277_()); }

    public static void handle(S2C_CooldownClear m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> AbilityCooldownHud.clear(m.key));
        ctx.get().setPacketHandled(true);
    }
}
