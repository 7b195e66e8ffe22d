/* Stand-in for Forge's SimpleChannel, written from the mod's calls. */
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Delivers messages between the server and the one client in this process: each message is encoded
 * into a fresh buffer, decoded, and handed to its handler on the receiving side.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /** The registered message classes' simple names, for the host's start report. */
    public java.util.List<String> messages() { return codecs.keySet().stream().map(Class::getSimpleName).sorted().toList(); }

    /** A later registration of the same class replaces the earlier one. */
    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(index, encoder, decoder, handler));
    }

    /** From the client: reaches the server as the console's current player; dropped when no one is logged in. */
    public <M> void sendToServer(M msg) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        var me = Minecraft.m_91087_().f_91074_;
        ServerPlayer sender = server == null || me == null ? null : server.m_6846_().m_11259_(me.m_20148_());
        if (sender != null) deliver(msg, NetworkDirection.PLAY_TO_SERVER, sender, sender);
    }

    /** From the server: reaches the client when the target includes the console's current player. */
    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        var me = Minecraft.m_91087_().f_91074_;
        if (me == null) return;
        for (ServerPlayer p : target.players()) {
            if (p.m_20148_().equals(me.m_20148_())) { deliver(msg, NetworkDirection.PLAY_TO_CLIENT, null, p); return; }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M msg, NetworkDirection dir, ServerPlayer sender, ServerPlayer player) {
        Codec<M> codec = (Codec<M>) codecs.get(msg.getClass());
        if (codec == null) throw new IllegalArgumentException(msg.getClass().getName() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        codec.encoder().accept(msg, buf);
        M received = codec.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(dir, sender);
        codec.handler().accept(received, () -> ctx);
        NetworkRegistry.TRAFFIC.add(name + " #" + codec.index() + " " + msg.getClass().getSimpleName() + " " + dir
                + " [" + player.m_6302_() + "]" + (ctx.getPacketHandled() ? " handled" : ""));
    }
}
