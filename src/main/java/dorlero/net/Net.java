/*
 * Sets up the mod's network channel and two server-to-client messages on it: an aura on/off flag
 * and a per-entity jail countdown. Server code calls the send methods, and the login handler
 * pushes each joining player's stored aura flag. On the client, the handlers look up client-side
 * classes by name and call their static methods on the main thread.
 */
package dorlero.net;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class Net {
    private static final Logger LOGGER = LogManager.getLogger();
    private static final String PROTO = "1";

    /**
     * Both client and server accept a peer only when its protocol string equals PROTO, so changing
     * PROTO cuts off peers that still use the old value.
     */
    public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("dorlero", "main"),
            () -> PROTO,
            PROTO::equals,
            PROTO::equals
    );

    /**
     * Message ids come from this counter in registration order, so both sides must register the
     * messages in the same order.
     */
    private static int id = 0;

    public static void init() {
        CH.registerMessage(id++, AuraToggleS2C.class, AuraToggleS2C::encode, AuraToggleS2C::decode, AuraToggleS2C::handle);
        CH.registerMessage(id++, JailTimeS2C.class, JailTimeS2C::encode, JailTimeS2C::decode, JailTimeS2C::handle);
    }

    /** Send current aura flag to a player. */
    public static void sendAura(ServerPlayer sp, boolean enabled) {
        CH.send(PacketDistributor.PLAYER.with(() -> sp), new AuraToggleS2C(enabled));
    }

    /**
     * Keep the client jail timer in sync.
     * Sent to the jailed player AND anyone tracking them.
     */
    public static void sendJailTime(ServerPlayer jailed, int remainingSeconds) {
        if (jailed == null) return;
        // Negative counts are clamped to 0, and the client handler treats 0 as a clear, the same
        // as clearJailTime.
        if (remainingSeconds < 0) remainingSeconds = 0;
        // TRACKING_ENTITY_AND_SELF reaches the jailed player plus every client currently tracking
        // that entity. The entity id lets each client update the right player's timer.
        CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> jailed),
                new JailTimeS2C(jailed.m_19879_(), remainingSeconds));
    }

    /** Clears the client timer (sends 0). */
    public static void clearJailTime(ServerPlayer jailed) {
        if (jailed == null) return;
        CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> jailed),
                new JailTimeS2C(jailed.m_19879_(), 0));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer sp) {
            // Reads the mod's sub-tag of the player's persistent data; a missing sub-tag comes
            // back empty, so the default below applies.
            CompoundTag modTag = sp.getPersistentData().m_128469_("dorlero");
            // Players with no stored AuraEnabled flag start with the aura on.
            boolean enabled = true;
            if (modTag.m_128441_("AuraEnabled")) {
                enabled = modTag.m_128471_("AuraEnabled");
            } else if (modTag.m_128441_("AuraEnabled")) {
                enabled = modTag.m_128471_("AuraEnabled");
            }
            sendAura(sp, enabled);
        }
    }

    // ----------------------------------------------------------------------
    // Packets
    // ----------------------------------------------------------------------

    public record AuraToggleS2C(boolean enabled) {
        public static void encode(AuraToggleS2C msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.enabled); }
        public static AuraToggleS2C decode(FriendlyByteBuf buf) { return new AuraToggleS2C(buf.readBoolean()); }
        public static void handle(AuraToggleS2C msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // Work is queued only when the packet arrives on the client, but the packet is marked
            // handled on either side.
            if (c.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
                c.enqueueWork(() -> {
                    // The dist check keeps the reflective lookup off dedicated servers. Loading
                    // the class by name keeps this shared class from referencing client-only code
                    // directly.
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        try {
                            Class<?> cls = Class.forName("com.brarilin.dorlero.client.aura.ClientAuraState");
                            try {
                                cls.getMethod("setEnabled", boolean.class).invoke(null, msg.enabled);
                            } catch (NoSuchMethodException ignored) {
                                // fall through silently if method name differs
                            }
                        } catch (Throwable t) {
                            // Any failure, including a missing class or an exception thrown by
                            // setEnabled, is logged here and does not escape the queued task.
                            LOGGER.error("Failed to apply AuraToggleS2C on client", t);
                        }
                    }
                });
            }
            c.setPacketHandled(true);
        }
    }

    /**
     * Jail countdown for one entity; a remainingSeconds of 0 or below means clear the timer.
     */
    public record JailTimeS2C(int entityId, int remainingSeconds) {
        public static void encode(JailTimeS2C msg, FriendlyByteBuf buf) {
            // Entity id goes first, then seconds, and decode reads them back in the same order.
            buf.m_130130_(msg.entityId);
            buf.m_130130_(msg.remainingSeconds);
        }

        public static JailTimeS2C decode(FriendlyByteBuf buf) {
            int id = buf.m_130242_();
            int sec = buf.m_130242_();
            return new JailTimeS2C(id, sec);
        }

        public static void handle(JailTimeS2C msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            if (c.getDirection().getReceptionSide() == LogicalSide.CLIENT) {
                c.enqueueWork(() -> {
                    if (FMLEnvironment.dist == Dist.CLIENT) {
                        try {
                            Class<?> cls = Class.forName("dorlero.capture.ClientJailTimeCache");
                            // For example, 30 seconds calls setRemaining(id, 30), while 0 calls
                            // clear(id) and drops that entity's timer.
                            if (msg.remainingSeconds <= 0) {
                                cls.getMethod("clear", int.class).invoke(null, msg.entityId);
                            } else {
                                cls.getMethod("setRemaining", int.class, int.class).invoke(null, msg.entityId, msg.remainingSeconds);
                            }
                        } catch (Throwable t) {
                            LOGGER.error("Failed to apply JailTimeS2C on client", t);
                        }
                    }
                });
            }
            c.setPacketHandled(true);
        }
    }
}
