/*
 * Defines the network channel that carries movement-ability messages between client and server,
 * and every message type sent over it. Client input messages carry no data or a small payload;
 * their handlers queue work that looks up the sending player and calls the matching MovementSkills
 * method. Server-to-client messages carry a player UUID, positions or flags. Their handlers either
 * spawn rings of particles in the client level or pass state to client helpers for camera roll,
 * ability status and gate effects. The static send helpers pick the recipients: the player alone,
 * or everyone tracking the player plus the player. init must run before any message is sent or
 * received.
 */
package dorlero.move;

import dorlero.move.client.ClientAbilityStatus;
import dorlero.move.client.ClientGargantaVfx;
import dorlero.move.client.S2C_Cooldown;
import dorlero.move.client.S2C_CooldownClear;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class MovementNetwork {
  /**
   * Version string for the channel; it is both the version this side advertises and the only value
   * either side accepts from the other.
   */
  private static final String PROTO = "1";

  /**
   * Channel id "dorlero:movement". The supplier reports PROTO, and both accept predicates use
   * PROTO::equals, so a peer reporting any other version string is not accepted on either side.
   */
  public static final SimpleChannel CH = NetworkRegistry.newSimpleChannel(
    new ResourceLocation("dorlero", "movement"),
    () -> PROTO, PROTO::equals, PROTO::equals);

  /**
   * Registers each message class with its encoder, decoder and handler. A message's id is its
   * position in this call sequence, so client and server must run the same sequence. Inserting,
   * removing or reordering a line shifts the id of every registration after it.
   */
  public static void init() {
    // Post-increment hands out 0 first. C2S_JumpTap gets 0, C2S_SlideReq gets 1, and so on down to
    // C2S_PulseBlinkReq, which gets 15.
    int id = 0;

    CH.registerMessage(id++, C2S_JumpTap.class, C2S_JumpTap::enc, C2S_JumpTap::dec, C2S_JumpTap::handle);
    CH.registerMessage(id++, C2S_SlideReq.class, C2S_SlideReq::enc, C2S_SlideReq::dec, C2S_SlideReq::handle);
    CH.registerMessage(id++, C2S_ShunpoReq.class, C2S_ShunpoReq::enc, C2S_ShunpoReq::dec, C2S_ShunpoReq::handle);
    CH.registerMessage(id++, C2S_ShadowSwapToggle.class, C2S_ShadowSwapToggle::enc, C2S_ShadowSwapToggle::dec, C2S_ShadowSwapToggle::handle);
    CH.registerMessage(id++, C2S_WallwalkDetach.class, C2S_WallwalkDetach::enc, C2S_WallwalkDetach::dec, C2S_WallwalkDetach::handle);
    CH.registerMessage(id++, S2C_WallwalkState.class, S2C_WallwalkState::enc, S2C_WallwalkState::dec, S2C_WallwalkState::handle);
    CH.registerMessage(id++, S2C_WallrunState.class, S2C_WallrunState::enc, S2C_WallrunState::dec, S2C_WallrunState::handle);
    CH.registerMessage(id++, C2S_MarkPlace.class, C2S_MarkPlace::enc, C2S_MarkPlace::dec, C2S_MarkPlace::handle);
    CH.registerMessage(id++, C2S_MarkWarp.class, C2S_MarkWarp::enc, C2S_MarkWarp::dec, C2S_MarkWarp::handle);
    CH.registerMessage(id++, S2C_MarkVfx.class, S2C_MarkVfx::enc, S2C_MarkVfx::dec, S2C_MarkVfx::handle);
    CH.registerMessage(id++, C2S_KunaiThrow.class, C2S_KunaiThrow::enc, C2S_KunaiThrow::dec, C2S_KunaiThrow::handle);
    CH.registerMessage(id++, C2S_KunaiWarp.class,  C2S_KunaiWarp::enc,  C2S_KunaiWarp::dec,  C2S_KunaiWarp::handle);
    CH.registerMessage(id++, S2C_KunaiVfx.class,   S2C_KunaiVfx::enc,   S2C_KunaiVfx::dec,   S2C_KunaiVfx::handle);
    CH.registerMessage(id++, C2S_ShadowMeltBegin.class, C2S_ShadowMeltBegin::enc, C2S_ShadowMeltBegin::dec, C2S_ShadowMeltBegin::handle);
    CH.registerMessage(id++, C2S_ShadowMeltEnd.class, C2S_ShadowMeltEnd::enc, C2S_ShadowMeltEnd::dec, C2S_ShadowMeltEnd::handle);
    CH.registerMessage(id++, C2S_PulseBlinkReq.class, C2S_PulseBlinkReq::enc, C2S_PulseBlinkReq::dec, C2S_PulseBlinkReq::handle);

    // Garganta (C2S hold, C2S quick, S2C VFX for client)
    CH.registerMessage(id++, C2S_GargantaStart.class,   C2S_GargantaStart::enc,   C2S_GargantaStart::dec,   C2S_GargantaStart::handle);
    CH.registerMessage(id++, C2S_GargantaRelease.class, C2S_GargantaRelease::enc, C2S_GargantaRelease::dec, C2S_GargantaRelease::handle);
    CH.registerMessage(id++, S2C_GateVfx.class,         S2C_GateVfx::enc,         S2C_GateVfx::dec,         S2C_GateVfx::handle);
    CH.registerMessage(id++, C2S_GargantaQuick.class,   C2S_GargantaQuick::enc,   C2S_GargantaQuick::dec,   C2S_GargantaQuick::handle);

    // Garganta
    CH.registerMessage(id++, C2S_GargantaStart.class, C2S_GargantaStart::enc,   C2S_GargantaStart::dec,   C2S_GargantaStart::handle);
    CH.registerMessage(id++, C2S_GargantaRelease.class, C2S_GargantaRelease::enc, C2S_GargantaRelease::dec, C2S_GargantaRelease::handle);
    CH.registerMessage(id++, S2C_GateVfx.class, S2C_GateVfx::enc, S2C_GateVfx::dec, S2C_GateVfx::handle);

    // Thunder
      CH.registerMessage(id++, C2S_ThunderRoadTap.class, C2S_ThunderRoadTap::enc, C2S_ThunderRoadTap::dec, C2S_ThunderRoadTap::handle);
      CH.registerMessage(id++, S2C_ThunderRoadState.class, S2C_ThunderRoadState::enc, S2C_ThunderRoadState::dec, S2C_ThunderRoadState::handle);

    // Sand Ribbon
    CH.registerMessage(id++, C2S_SandRibbonStart.class, C2S_SandRibbonStart::enc, C2S_SandRibbonStart::dec, C2S_SandRibbonStart::handle);
    CH.registerMessage(id++, C2S_SandRibbonStop.class,  C2S_SandRibbonStop::enc,  C2S_SandRibbonStop::dec,  C2S_SandRibbonStop::handle);

    // Frostwake
    CH.registerMessage(id++, C2S_FrostwakeDash.class, C2S_FrostwakeDash::enc, C2S_FrostwakeDash::dec, C2S_FrostwakeDash::handle);
    CH.registerMessage(id++, S2C_FrostwakeState.class, S2C_FrostwakeState::enc, S2C_FrostwakeState::dec, S2C_FrostwakeState::handle);
    CH.registerMessage(id++, S2C_FrostwakeState.class, S2C_FrostwakeState::enc, S2C_FrostwakeState::dec, S2C_FrostwakeState::handle);

      // The cooldown messages live in the client package and expose encode/decode rather than
      // enc/dec; the method references only need the same shapes.
      CH.registerMessage(id++, S2C_Cooldown.class,      S2C_Cooldown::encode,      S2C_Cooldown::decode,      S2C_Cooldown::handle);
      CH.registerMessage(id++, S2C_CooldownClear.class, S2C_CooldownClear::encode, S2C_CooldownClear::decode, S2C_CooldownClear::handle);

  }
  // Server helper
  public static void sendCooldown(ServerPlayer sp, String key, int totalTicks) {
      // The long read from the player's level, cast to ServerLevel, becomes the third constructor
      // argument of S2C_Cooldown, next to the total length in ticks. The cast assumes the player
      // sits in a server level, which holds for a ServerPlayer on the server.
      long now = ((ServerLevel) sp.m_9236_()).m_46467_();
      // PacketDistributor.PLAYER targets only this one player's connection, so other clients never
      // see this cooldown.
      CH.send(PacketDistributor.PLAYER.with(() -> sp),
              new S2C_Cooldown(key, totalTicks, now));
  }
  public static void clearCooldown(ServerPlayer sp, String key) {
      // Sends only the key, to the same single player, as the counterpart of sendCooldown.
      CH.send(PacketDistributor.PLAYER.with(() -> sp),
              new S2C_CooldownClear(key));
  }

    // C2S: request Frostwake dash
    public static final class C2S_FrostwakeDash {
        /**
         * No payload: the registered id alone tells the server a dash was requested, so enc writes
         * nothing and dec reads nothing.
         */
        static void enc(C2S_FrostwakeDash m, FriendlyByteBuf b) {}
        static C2S_FrostwakeDash dec(FriendlyByteBuf b) { return new C2S_FrostwakeDash(); }
        /**
         * Network handlers run off the main game thread. The skill call therefore goes through
         * enqueueWork, and the packet is marked handled right after queuing, before the work runs.
         */
        static void handle(C2S_FrostwakeDash m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                // getSender is null when the message was not received from a connected player,
                // such as on the client side. The dash is then skipped.
                ServerPlayer sp = c.getSender(); if (sp == null) return;
                MovementSkills.handleFrostwakeDash(sp);
            });
            c.setPacketHandled(true);
        }
    }

    // S2C: Frostwake state per player (the client currently ignores it)
    public static final class S2C_FrostwakeState {
        /**
         * UUID of the player whose Frostwake state this is, so receivers can tell players apart.
         */
        public final UUID who;
        public final boolean active;
        public S2C_FrostwakeState(UUID who, boolean active) { this.who = who; this.active = active; }
        /**
         * Field order on the wire is the UUID first, then one boolean; dec must read in that same
         * order.
         */
        static void enc(S2C_FrostwakeState m, FriendlyByteBuf b) { b.m_130077_(m.who); b.writeBoolean(m.active); }
        static S2C_FrostwakeState dec(FriendlyByteBuf b) { return new S2C_FrostwakeState(b.m_130259_(), b.readBoolean()); }
        static void handle(S2C_FrostwakeState m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {});
            c.setPacketHandled(true);
        }
    }

    /**
     * TRACKING_ENTITY_AND_SELF sends to every client that tracks sp and to sp's own client. The
     * message carries sp's UUID so each receiver knows whose state changed.
     */
    public static void sendFrostwakeStateToTracking(ServerPlayer sp, boolean active) {
        CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                new S2C_FrostwakeState(sp.m_20148_(), active));
    }


    // Client→Server ribbon toggles
    public static final class C2S_SandRibbonStart {
        /**
         * Empty payload like the other toggle messages; dec always builds a fresh instance.
         */
        static void enc(C2S_SandRibbonStart m, FriendlyByteBuf b) {}
        static C2S_SandRibbonStart dec(FriendlyByteBuf b) { return new C2S_SandRibbonStart(); }
        static void handle(C2S_SandRibbonStart m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {});
            c.setPacketHandled(true);
        }
    }
    public static final class C2S_SandRibbonStop {
        static void enc(C2S_SandRibbonStop m, FriendlyByteBuf b) {}
        static C2S_SandRibbonStop dec(FriendlyByteBuf b) { return new C2S_SandRibbonStop(); }
        static void handle(C2S_SandRibbonStop m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {});
            c.setPacketHandled(true);
        }
    }


    /**
     * Describes one gate effect for the client: whose gate it is, where it is and which way it
     * faces, the open and entrance flags, and a size factor.
     */
    public static final class S2C_GateVfx {
        public final UUID who; public final Vec3 pos; public final Vec3 normal;
        public final boolean open; public final boolean entrance; public final float scale;
        public S2C_GateVfx(UUID who, Vec3 pos, Vec3 normal, boolean open, boolean entrance, float scale) {
            this.who=who; this.pos=pos; this.normal=normal; this.open=open; this.entrance=entrance; this.scale=scale;
        }
        /**
         * Wire order: UUID, position as three doubles (24 bytes), normal as three floats (12
         * bytes), two booleans, then the scale float. dec reads in exactly this order; any change
         * here must be matched there.
         */
        static void enc(S2C_GateVfx m, FriendlyByteBuf b) {
            b.m_130077_(m.who);
            b.writeDouble(m.pos.f_82479_); b.writeDouble(m.pos.f_82480_); b.writeDouble(m.pos.f_82481_);
            // The normal is narrowed to float, so it arrives with float precision. A component of
            // 0.1 arrives as the nearest float, not exactly 0.1. The position keeps full double
            // precision.
            b.writeFloat((float)m.normal.f_82479_); b.writeFloat((float)m.normal.f_82480_); b.writeFloat((float)m.normal.f_82481_);
            b.writeBoolean(m.open); b.writeBoolean(m.entrance); b.writeFloat(m.scale);
        }
        static S2C_GateVfx dec(FriendlyByteBuf b) {
            var who = b.m_130259_();
            var pos = new Vec3(b.readDouble(), b.readDouble(), b.readDouble());
            // Float reads widen back to double for Vec3; the precision lost in enc is not
            // recovered.
            var n   = new Vec3(b.readFloat(), b.readFloat(), b.readFloat());
            boolean open = b.readBoolean();
            boolean ent  = b.readBoolean();
            float  scale = b.readFloat();
            return new S2C_GateVfx(who, pos, n, open, ent, scale);
        }
        /**
         * The decoded message goes to ClientGargantaVfx.onGateVfx on the main thread; this handler
         * does no checks of its own.
         */
        static void handle(S2C_GateVfx m, Supplier<NetworkEvent.Context> ctx) {
            ctx.get().enqueueWork(() -> ClientGargantaVfx.onGateVfx(m));
            ctx.get().setPacketHandled(true);
        }
    }

    public static final class C2S_GargantaQuick {
        static void enc(C2S_GargantaQuick m, FriendlyByteBuf b) {}
        static C2S_GargantaQuick dec(FriendlyByteBuf b) { return new C2S_GargantaQuick(); }
        /**
         * Quick-tap variant of Garganta: there is no start/release pair, just one call to
         * MovementSkills.gargantaQuick for the sender.
         */
        static void handle(C2S_GargantaQuick m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer sp = c.getSender(); if (sp==null) return;
                MovementSkills.gargantaQuick(sp);
            });
            c.setPacketHandled(true);
        }
    }

  /**
   * Client-side shortcut so input code can send any registered C2S message without touching CH
   * directly. An unregistered class cannot be encoded.
   */
  public static void sendToServer(Object msg) { CH.sendToServer(msg); }

  // ---------- C2S: movement requests ----------
  public static final class C2S_JumpTap {
    /**
     * Empty payload: the jump tap carries no data, and the server decides the outcome from the
     * player's current state.
     */
    static void enc(C2S_JumpTap m, FriendlyByteBuf b) {}
    static C2S_JumpTap dec(FriendlyByteBuf b) { return new C2S_JumpTap(); }
    /**
     * Same pattern as every C2S handler here: queue onto the main thread, drop the request if
     * there is no sender, otherwise pass the player to MovementSkills.
     */
    static void handle(C2S_JumpTap m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        ServerPlayer sp = c.getSender(); if (sp == null) return;
        MovementSkills.tryMoonwalkStep(sp);
      });
      c.setPacketHandled(true);
    }
  }

  public static final class C2S_SlideReq {
    static void enc(C2S_SlideReq m, FriendlyByteBuf b) {}
    static C2S_SlideReq dec(FriendlyByteBuf b) { return new C2S_SlideReq(); }
    static void handle(C2S_SlideReq m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        ServerPlayer sp = c.getSender(); if (sp == null) return;
        MovementSkills.tryStartSlide(sp);
      });
      c.setPacketHandled(true);
    }
  }

  /**
   * Request for shunpo. The client sends no direction or target, so MovementSkills.tryShunpo works
   * only from the server-side player.
   */
  public static final class C2S_ShunpoReq {
    static void enc(C2S_ShunpoReq m, FriendlyByteBuf b) {}
    static C2S_ShunpoReq dec(FriendlyByteBuf b) { return new C2S_ShunpoReq(); }
    static void handle(C2S_ShunpoReq m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        ServerPlayer sp = c.getSender(); if (sp == null) return;
        MovementSkills.tryShunpo(sp);
      });
      c.setPacketHandled(true);
    }
  }

  /**
   * A toggle: each message flips the shadow-swap state on the server, so two messages in a row
   * cancel out.
   */
  public static final class C2S_ShadowSwapToggle {
    static void enc(C2S_ShadowSwapToggle m, FriendlyByteBuf b) {}
    static C2S_ShadowSwapToggle dec(FriendlyByteBuf b) { return new C2S_ShadowSwapToggle(); }
    static void handle(C2S_ShadowSwapToggle m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        ServerPlayer sp = c.getSender(); if (sp == null) return;
        MovementSkills.toggleShadowSwap(sp);
      });
      c.setPacketHandled(true);
    }
  }

  // ---------- C2S: Wall-walk detach ----------
  public static final class C2S_WallwalkDetach {
    static void enc(C2S_WallwalkDetach m, FriendlyByteBuf b) {}
    static C2S_WallwalkDetach dec(FriendlyByteBuf b) { return new C2S_WallwalkDetach(); }
    static void handle(C2S_WallwalkDetach m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        // Inverted null check with the same effect as the early-return form: detach is requested
        // only when a sender exists.
        ServerPlayer sp = c.getSender(); if (sp != null) {
          MovementSkills.requestWallwalkDetach(sp);
        }
      });
      c.setPacketHandled(true);
    }
  }

  // ---------- S2C: Wall-walk client state ----------
  public static final class S2C_WallwalkState {
    /**
     * UUID of the wall-walking player, so each receiving client can apply roll to the right player
     * and not just to itself.
     */
    public final UUID who;
    public final boolean active;
    /**
     * Roll angle in degrees, sent with the active flag as one float after the UUID and the
     * boolean.
     */
    public final float rollDeg;
    public S2C_WallwalkState(UUID who, boolean active, float rollDeg) { this.who=who; this.active=active; this.rollDeg=rollDeg; }
    static void enc(S2C_WallwalkState m, FriendlyByteBuf b) { b.m_130077_(m.who); b.writeBoolean(m.active); b.writeFloat(m.rollDeg); }
    static S2C_WallwalkState dec(FriendlyByteBuf b) { return new S2C_WallwalkState(b.m_130259_(), b.readBoolean(), b.readFloat()); }
    static void handle(S2C_WallwalkState m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      // ClientCameraTilt gets the player id, flag and angle on the client main thread.
      c.enqueueWork(() -> ClientCameraTilt.setRollFor(m.who, m.active, m.rollDeg));
      c.setPacketHandled(true);
    }
  }

  // ---------- S2C: Wall-run camera roll ----------
  public static final class S2C_WallrunState {
    public final boolean active;
    public final float rollDeg;
    /**
     * Wire order is the boolean, then the float; enc and dec must keep this order.
     */
    public S2C_WallrunState(boolean active, float rollDeg) { this.active=active; this.rollDeg=rollDeg; }
    static void enc(S2C_WallrunState m, FriendlyByteBuf b) { b.writeBoolean(m.active); b.writeFloat(m.rollDeg); }
    static S2C_WallrunState dec(FriendlyByteBuf b) { return new S2C_WallrunState(b.readBoolean(), b.readFloat()); }
    static void handle(S2C_WallrunState m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      // Runs on the main thread so the camera helper is not touched from the network thread.
      c.enqueueWork(() -> ClientCameraTilt.setWallrunRoll(m.active, m.rollDeg));
      c.setPacketHandled(true);
    }
  }

  // ---------- C2S: Marks (place / warp) ----------
  public static final class C2S_MarkPlace {
    /**
     * Mark slot chosen by the client; the server bounds it before use.
     */
    public final int slot;
    public C2S_MarkPlace(int slot) { this.slot = slot; }
    /**
     * The slot is written with m_130130_ and read back with m_130242_; the two calls are a pair
     * and must be changed together.
     */
    static void enc(C2S_MarkPlace m, FriendlyByteBuf b) { b.m_130130_(m.slot); }
    static C2S_MarkPlace dec(FriendlyByteBuf b) { return new C2S_MarkPlace(b.m_130242_()); }
    static void handle(C2S_MarkPlace m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        // The slot passes through Mth.m_14045_ with bounds 1 and 3 before reaching placeMark, so
        // placeMark receives the bounded value rather than the raw client number.
        ServerPlayer sp = c.getSender(); if (sp != null) MovementSkills.placeMark(sp, Mth.m_14045_(m.slot,1,3));
      });
      c.setPacketHandled(true);
    }
  }

  public static final class C2S_MarkWarp {
    public final int slot;
    public C2S_MarkWarp(int slot) { this.slot = slot; }
    static void enc(C2S_MarkWarp m, FriendlyByteBuf b) { b.m_130130_(m.slot); }
    static C2S_MarkWarp dec(FriendlyByteBuf b) { return new C2S_MarkWarp(b.m_130242_()); }
    static void handle(C2S_MarkWarp m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        // Same bounding with 1 and 3 as for placing, so a warp goes to the same slot that placing
        // that number would have used.
        ServerPlayer sp = c.getSender(); if (sp != null) MovementSkills.tryWarpToMark(sp, Mth.m_14045_(m.slot,1,3));
      });
      c.setPacketHandled(true);
    }
  }

  // ---------- S2C: Mark VFX ----------
  public static final class S2C_MarkVfx {
    /**
     * Owner of the mark, sent first on the wire.
     */
    public final UUID who;
    public final int slot;
    public final Vec3 pos;
    public S2C_MarkVfx(UUID who, int slot, Vec3 pos) { this.who=who; this.slot=slot; this.pos=pos; }
    /**
     * Wire order: UUID, slot, then the position as three doubles; dec builds the Vec3 from the
     * last three reads.
     */
    static void enc(S2C_MarkVfx m, FriendlyByteBuf b) {
      b.m_130077_(m.who); b.m_130130_(m.slot);
      b.writeDouble(m.pos.f_82479_); b.writeDouble(m.pos.f_82480_); b.writeDouble(m.pos.f_82481_);
    }
    static S2C_MarkVfx dec(FriendlyByteBuf b) {
      return new S2C_MarkVfx(b.m_130259_(), b.m_130242_(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()));
    }
    static void handle(S2C_MarkVfx m, Supplier<NetworkEvent.Context> ctx) {
      NetworkEvent.Context c = ctx.get();
      c.enqueueWork(() -> {
        Minecraft mc = Minecraft.m_91087_();
        // If the client level field is null, the effect is skipped.
        ClientLevel level = mc.f_91073_; if (level == null) return;
        // Spawns 8 particles in a ring around the mark position.
        for (int i=0;i<8;i++) {
          // Angle step is 2π/8, which is 45 degrees. For example, i=2 gives a=π/2, so cos is 0 and
          // sin is 1, and the particle sits 0.35 blocks along +Z from the mark.
          double a = (Math.PI*2*i)/8.0;
          Vec3 off = new Vec3(Math.cos(a)*0.35, 0.02, Math.sin(a)*0.35);
          // Height is the mark's y plus 0.05. The particle motion arguments are all zero, so the
          // particles start at rest.
          level.m_7106_(ParticleTypes.f_123809_, m.pos.f_82479_+off.f_82479_, m.pos.f_82480_+0.05, m.pos.f_82481_+off.f_82481_, 0,0,0);
        }
      });
      c.setPacketHandled(true);
    }
  }

    // ---------- C2S: Kunai ----------
    public static final class C2S_KunaiThrow {
        /**
         * Look direction supplied by the client, sent as three doubles (24 bytes) and passed
         * unchanged to the server-side throw.
         */
        public final Vec3 look;
        public C2S_KunaiThrow(Vec3 look) { this.look = look; }
        static void enc(C2S_KunaiThrow m, FriendlyByteBuf b) {
            b.writeDouble(m.look.f_82479_); b.writeDouble(m.look.f_82480_); b.writeDouble(m.look.f_82481_);
        }
        static C2S_KunaiThrow dec(FriendlyByteBuf b) {
            return new C2S_KunaiThrow(new Vec3(b.readDouble(), b.readDouble(), b.readDouble()));
        }
        static void handle(C2S_KunaiThrow m, Supplier<NetworkEvent.Context> k) {
            NetworkEvent.Context c = k.get();
            c.enqueueWork(() -> {
                ServerPlayer sp = c.getSender(); if (sp == null) return;
                // The ray uses the direction from the packet, not one computed on the server from
                // the player's rotation.
                MovementSkills.kunaiThrowRay(sp, m.look);
            });
            c.setPacketHandled(true);
        }
    }
    public static final class C2S_KunaiWarp {
        static void enc(C2S_KunaiWarp m, FriendlyByteBuf b) {}
        static C2S_KunaiWarp dec(FriendlyByteBuf b) { return new C2S_KunaiWarp(); }
        static void handle(C2S_KunaiWarp m, Supplier<NetworkEvent.Context> k) {
            NetworkEvent.Context c = k.get();
            // Compact form of the sender check: kunaiWarp runs only when a sending player exists.
            c.enqueueWork(() -> { ServerPlayer sp = c.getSender(); if (sp != null) MovementSkills.kunaiWarp(sp); });
            c.setPacketHandled(true);
        }
    }

    // ---------- S2C: Kunai VFX ----------
    public static final class S2C_KunaiVfx {
        /**
         * Thrower's UUID, first field on the wire.
         */
        public final UUID who;
        public final Vec3 pos;
        public final boolean stuck;
        public S2C_KunaiVfx(UUID who, Vec3 pos, boolean stuck){ this.who=who; this.pos=pos; this.stuck=stuck; }
        /**
         * Wire order: UUID, three position doubles, then the stuck flag. The Vec3 in dec is built
         * from the middle three reads, before the boolean.
         */
        static void enc(S2C_KunaiVfx m, FriendlyByteBuf b) {
            b.m_130077_(m.who);
            b.writeDouble(m.pos.f_82479_); b.writeDouble(m.pos.f_82480_); b.writeDouble(m.pos.f_82481_);
            b.writeBoolean(m.stuck);
        }
        static S2C_KunaiVfx dec(FriendlyByteBuf b) {
            return new S2C_KunaiVfx(b.m_130259_(), new Vec3(b.readDouble(), b.readDouble(), b.readDouble()), b.readBoolean());
        }
        static void handle(S2C_KunaiVfx m, Supplier<NetworkEvent.Context> k) {
            NetworkEvent.Context c = k.get();
            c.enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // The ring is skipped if the client level field is null.
                ClientLevel lvl = mc.f_91073_; if (lvl == null) return;
                // Spawns 12 particles around the kunai position.
                for (int i=0;i<12;i++){
                    // Angle step is 2π/12, which is 30 degrees. For example, i=3 gives a=π/2, so
                    // the offset is (0, 0.05, 0.25): 0.25 blocks along +Z and slightly above the
                    // kunai.
                    double a = Math.PI*2*i/12.0;
                    Vec3 off = new Vec3(Math.cos(a)*0.25, 0.05, Math.sin(a)*0.25);
                    lvl.m_7106_(ParticleTypes.f_123810_,
                            m.pos.f_82479_+off.f_82479_, m.pos.f_82480_+off.f_82480_, m.pos.f_82481_+off.f_82481_, 0,0,0);
                }
            });
            c.setPacketHandled(true);
        }
    }

    // ---------- C2S: Shadow Melt ----------
    public static final class C2S_ShadowMeltBegin {
        static void enc(C2S_ShadowMeltBegin m, FriendlyByteBuf b) {}
        static C2S_ShadowMeltBegin dec(FriendlyByteBuf b) { return new C2S_ShadowMeltBegin(); }
        static void handle(C2S_ShadowMeltBegin m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // Start of a hold; it is paired with C2S_ShadowMeltEnd, which ends the hold.
            c.enqueueWork(() -> { ServerPlayer sp = c.getSender(); if (sp == null) return; MovementSkills.startShadowMeltHold(sp); });
            c.setPacketHandled(true);
        }
    }
    public static final class C2S_ShadowMeltEnd {
        static void enc(C2S_ShadowMeltEnd m, FriendlyByteBuf b) {}
        static C2S_ShadowMeltEnd dec(FriendlyByteBuf b) { return new C2S_ShadowMeltEnd(); }
        static void handle(C2S_ShadowMeltEnd m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // End of the hold started by C2S_ShadowMeltBegin; stopShadowMeltHold is called for the
            // sender.
            c.enqueueWork(() -> { ServerPlayer sp = c.getSender(); if (sp == null) return; MovementSkills.stopShadowMeltHold(sp); });
            c.setPacketHandled(true);
        }
    }

    // ---------- C2S: Pulse Blink ----------
    public static final class C2S_PulseBlinkReq {
        static void enc(C2S_PulseBlinkReq m, FriendlyByteBuf b) {}
        static C2S_PulseBlinkReq dec(FriendlyByteBuf b) { return new C2S_PulseBlinkReq(); }
        static void handle(C2S_PulseBlinkReq m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            // No payload; tryPulseBlink works only from the server-side player.
            c.enqueueWork(() -> { ServerPlayer sp = c.getSender(); if (sp == null) return; MovementSkills.tryPulseBlink(sp); });
            c.setPacketHandled(true);
        }
    }

    // ---------- C2S: Garganta hold ----------
    public static final class C2S_GargantaStart {
        static void enc(C2S_GargantaStart m, FriendlyByteBuf b) {}
        static C2S_GargantaStart dec(FriendlyByteBuf b) { return new C2S_GargantaStart(); }
        static void handle(C2S_GargantaStart m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer sp = c.getSender(); if (sp == null) return;
                // Start of the Garganta hold; C2S_GargantaRelease sent later ends it through
                // gargantaRelease.
                MovementSkills.gargantaStart(sp);
            });
            c.setPacketHandled(true);
        }
    }

    public static final class C2S_GargantaRelease {
        static void enc(C2S_GargantaRelease m, FriendlyByteBuf b) {}
        static C2S_GargantaRelease dec(FriendlyByteBuf b) { return new C2S_GargantaRelease(); }
        static void handle(C2S_GargantaRelease m, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            c.enqueueWork(() -> {
                ServerPlayer sp = c.getSender(); if (sp == null) return;
                // Release half of the hold. gargantaRelease gets only the player, so any state
                // from the start must be kept on the server side.
                MovementSkills.gargantaRelease(sp);
            });
            c.setPacketHandled(true);
        }
    }

    // Thunder
      // C2S: Thunder Road tap with a start flag
      public static final class C2S_ThunderRoadTap {
          /**
           * Start flag from the client, passed unchanged to handleThunderRoadTap.
           */
          public final boolean start;
          public C2S_ThunderRoadTap(boolean start) { this.start = start; }
          /**
           * The payload is one boolean, read back in the same position.
           */
          static void enc(C2S_ThunderRoadTap m, FriendlyByteBuf b) { b.writeBoolean(m.start); }
          static C2S_ThunderRoadTap dec(FriendlyByteBuf b) { return new C2S_ThunderRoadTap(b.readBoolean()); }
          static void handle(C2S_ThunderRoadTap m, Supplier<NetworkEvent.Context> ctx) {
              NetworkEvent.Context c = ctx.get();
              c.enqueueWork(() -> {
                  ServerPlayer sp = c.getSender(); if (sp == null) return;
                  // The start flag travels with the player into MovementSkills, which chooses what
                  // the tap does.
                  MovementSkills.handleThunderRoadTap(sp, m.start);
              });
              c.setPacketHandled(true);
          }
      }

      // S2C: inform client whether player has Thunder active
      public static final class S2C_ThunderRoadState {
          /**
           * Player whose Thunder Road state changed; used by the receiver to filter.
           */
          public final UUID who;
          public final boolean active;
          public S2C_ThunderRoadState(UUID who, boolean active) { this.who = who; this.active = active; }
          static void enc(S2C_ThunderRoadState m, FriendlyByteBuf b) { b.m_130077_(m.who); b.writeBoolean(m.active); }
          static S2C_ThunderRoadState dec(FriendlyByteBuf b) { return new S2C_ThunderRoadState(b.m_130259_(), b.readBoolean()); }
          /**
           * Every tracking client receives this message, but only the player it describes acts on
           * it.
           */
          static void handle(S2C_ThunderRoadState m, Supplier<NetworkEvent.Context> ctx) {
              NetworkEvent.Context c = ctx.get();
              c.enqueueWork(() -> {
                  Minecraft mc = Minecraft.m_91087_();
                  // If the local player field is null, the message is dropped.
                  LocalPlayer me = mc.f_91074_; if (me == null) return;
                  // Compares the local player's UUID with the message's UUID. A match updates
                  // ClientAbilityStatus; states for other players are ignored.
                  if (me.m_20148_().equals(m.who)) {
                      ClientAbilityStatus.setThunderActive(m.active);
                  }
              });
              c.setPacketHandled(true);
          }
      }

      public static void sendThunderStateToTracking(ServerPlayer sp, boolean active) {
          // Sent to clients tracking sp and to sp's own client, with sp's UUID, so sp's client
          // passes the filter in the handler.
          CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                  new S2C_ThunderRoadState(sp.m_20148_(), active));
      }
  // --- helper senders (server->client) ---
  public static void sendWallwalkStateToTracking(ServerPlayer sp, boolean active, float rollDeg) {
    // Same recipients as the Thunder helper; each receiver gets sp's UUID with the flag and roll
    // angle, so tracking clients can tilt sp while sp's own client handles its own camera.
    CH.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
      new S2C_WallwalkState(sp.m_20148_(), active, rollDeg));
  }
}
