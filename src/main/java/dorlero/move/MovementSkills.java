/*
 * Server-side movement abilities: each keeps its per-player state in static maps keyed by the
 * player's UUID, is started by a public entry point or a Forge event, and is advanced by
 * onPlayerTick at the end of every player tick. Ownership comes from has, which accepts a movement
 * granted into OWNED or one reported by MoveOnBootsUtil, and most abilities share the tick-based
 * cooldown table CD, read by cdReady and written by cdStart. Teleporting abilities pick their
 * destination through findSafeTeleport, move the player, then emit particles, sounds and packets
 * for clients. Attacks involving the player start a combat lock that tears down several active
 * states and blocks the abilities that consult combatLocked. Frostwake also edits the world,
 * placing ice that it later restores from a per-player melt queue.
 */
package dorlero.move;

import dorlero.move.client.S2C_Cooldown;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MovementSkills {

  private MovementSkills() {}

  // ---------------- Ownership & client gating ----------------
  private static final Map<UUID, EnumSet<MovementIds>> OWNED = new HashMap<>();

  /**
   * Resolves the id through MovementIds.from and reports false when it names no movement.
   * Otherwise it adds the movement to the player's set, creating an empty EnumSet on the first
   * grant, so granting the same movement twice leaves a single entry. A true result only means the
   * id resolved.
   */
  public static boolean grant(ServerPlayer sp, String id) {
    MovementIds mv = MovementIds.from(id);
    if (mv == null) return false;
    OWNED.computeIfAbsent(sp.m_20148_(), k -> EnumSet.noneOf(MovementIds.class)).add(mv);
    sp.m_5661_(
        Component.m_237113_(
            "Granted movement: " + mv.name().toLowerCase(Locale.ROOT)),
        true);
    return true;
  }

  /**
   * Returns true for any id that resolves, even one the player never owned, and leaves the set in
   * OWNED even when it becomes empty. Only the OWNED entry is removed, so a movement still
   * reported by MoveOnBootsUtil stays owned. Active states end only where later code checks has,
   * such as the wall attach in onPlayerTick.
   */
  public static boolean revoke(ServerPlayer sp, String id) {
    MovementIds mv = MovementIds.from(id);
    if (mv == null) return false;
    var set = OWNED.get(sp.m_20148_());
    if (set != null) set.remove(mv);
    sp.m_5661_(Component.m_237113_("Revoked movement: " + id), true);
    return true;
  }

  private static boolean has(ServerPlayer sp, MovementIds m) {
    // A movement is owned when it was granted (OWNED, written by grant and revoke) or is on the
    // worn boots (MoveOnBootsUtil).
    var set = OWNED.get(sp.m_20148_());
    return (set != null && set.contains(m)) || MoveOnBootsUtil.has(sp, m);
  }

  /** Client-side gate for UI/HUD; always returns true. */
  public static boolean clientHas(MovementIds id) {
    return true;
  }

  // ---------------- Moonwalk ----------------
  private static final Map<UUID, Integer> MOON_CHARGES = new HashMap<>();
  private static final Map<UUID, Long> MOON_NEXT_T = new HashMap<>();
  private static final int MOON_MAX_CHARGES = 3;
  private static final int MOON_COOLDOWN_T = 6;

  /**
   * Mid-air jump, refused on the ground (the m_20096_ check that onPlayerTick also uses to refill
   * charges), while the next-allowed tick is still ahead, or when no charge is left. An absent
   * charge entry counts as the full 3, so a fresh player gets three steps. Each step spends one
   * charge and blocks the next for MOON_COOLDOWN_T ticks. Example: steps at ticks 100, 106 and 112
   * use every charge, and a try at 118 fails until the player lands.
   */
  public static void tryMoonwalkStep(ServerPlayer sp) {
    if (!has(sp, MovementIds.MOONWALK)) return;
    if (sp.m_20096_()) return;

    long now = sp.m_9236_().m_46467_();
    if (now < MOON_NEXT_T.getOrDefault(sp.m_20148_(), 0L)) return;

    int charges = MOON_CHARGES.getOrDefault(sp.m_20148_(), MOON_MAX_CHARGES);
    if (charges <= 0) return;

    // The push takes the horizontal part of the look scaled by 0.25 and a fixed 0.45 upward, so
    // pitch does not change the lift; looking straight down gives an almost purely vertical hop.
    Vec3 look = sp.m_20154_().m_82541_();
    double fwd = 0.25, up = 0.45;
    sp.m_5997_(look.f_82479_ * fwd, up, look.f_82481_ * fwd);
    sp.f_19864_ = true;
    sp.m_183634_();

    sp.m_9236_()
        .m_6263_(
            null,
            sp.m_20185_(),
            sp.m_20186_(),
            sp.m_20189_(),
            SoundEvents.f_12517_,
            SoundSource.PLAYERS,
            0.6f,
            1.4f);

    // Both maps are written only after a step succeeds, so a refused attempt never spends a charge
    // or starts the short cooldown.
    MOON_CHARGES.put(sp.m_20148_(), charges - 1);
    MOON_NEXT_T.put(sp.m_20148_(), now + MOON_COOLDOWN_T);
  }

  // ---------------- Wallwalk ----------------
  private static final double WW_RAY_DIST = 1.5;
  private static final double WW_TARGET_DIST = 0.4;
  private static final double WW_WALK_SPEED = 0.22;
  private static final double WW_MAX_STICK_FORCE = 0.08;
  /**
   * Number of consecutive ticks the wall probe may miss before tickWallwalk detaches, so a brief
   * gap or a corner does not drop the player at once.
   */
  private static final int WW_MISS_TOLERANCE = 5;

  /**
   * Per-player attachment: normal is the unit face normal pointing out of the surface toward the
   * player, axis is that face's axis, and missTicks counts consecutive failed probes.
   */
  private static final class WallState {
    Vec3 normal;
    Direction.Axis axis;
    int missTicks;
  }

  /**
   * A player is attached exactly while an entry exists here; startWallwalk adds it and endWallwalk
   * removes it.
   */
  private static final Map<UUID, WallState> WALL = new HashMap<>();
  /**
   * Players who asked to leave the wall; onPlayerTick clears an entry only on a tick where
   * findBestSurface finds nothing in reach.
   */
  private static final Set<UUID> DETACH_REQ = new HashSet<>();

  public static void requestWallwalkDetach(ServerPlayer sp) {
    // This ends the wallwalk on its next tick, and no surface is attached again until none is in
    // reach, so the player does not stick straight back to the wall they left.
    DETACH_REQ.add(sp.m_20148_());
  }

  private record WallHit(Vec3 normal, Direction.Axis axis) {}

  /**
   * Casts five 1.5-block rays from the eye in a fixed priority order: along the look, then the two
   * horizontal directions at right angles to it, then straight up and straight down. The first ray
   * that hits a collider decides, so a wall ahead beats one at the side and any wall beats the
   * floor. Example: looking along +z, the side rays point along +x and -x. The side rays are only
   * as long as the horizontal part of the look, so they shorten as the player looks up or down.
   */
  private static WallHit findBestSurface(ServerLevel level, ServerPlayer sp) {
    Vec3 eye = sp.m_146892_();
    Vec3 look = sp.m_20154_().m_82541_();
    Vec3[] dirs = {
      look,
      new Vec3(look.f_82481_, 0, -look.f_82479_),
      new Vec3(-look.f_82481_, 0, look.f_82479_),
      new Vec3(0, 1, 0),
      new Vec3(0, -1, 0)
    };
    for (Vec3 d : dirs) {
      Vec3 to = eye.m_82549_(d.m_82490_(WW_RAY_DIST));
      var res =
          level.m_45547_(
              new ClipContext(
                  eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
      if (res.m_6662_() == HitResult.Type.BLOCK) {
        var face = res.m_82434_();
        Vec3 nrm = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
        return new WallHit(nrm.m_82541_(), face.m_122434_());
      }
    }
    return null;
  }

  /**
   * Records the surface, switches gravity off and tells tracking clients which roll to show: 90
   * for an X-axis face, 180 for a Y-axis face (floor and ceiling alike), 0 for a Z-axis face. Any
   * earlier entry for the player is replaced.
   */
  private static void startWallwalk(ServerLevel level, ServerPlayer sp, WallHit hit) {
    WallState ws = new WallState();
    ws.normal = hit.normal();
    ws.axis = hit.axis();
    ws.missTicks = 0;
    WALL.put(sp.m_20148_(), ws);

    sp.m_20242_(true); // no gravity while stuck

    float roll =
        switch (ws.axis) {
          case X -> 90f;
          case Y -> 180f;
          default -> 0f;
        };

    // share with trackers for VFX/anim
    MovementNetwork.sendWallwalkStateToTracking(sp, true, roll);
    level.m_6263_(
        null,
        sp.m_20185_(),
        sp.m_20186_(),
        sp.m_20189_(),
        SoundEvents.f_11683_,
        SoundSource.PLAYERS,
        0.2f,
        1.5f);
  }

  /**
   * Acts only when the player had an entry, so startCombatLock and onPlayerTick can call it
   * unconditionally without re-sending the detach state or replaying the sound.
   */
  private static void endWallwalk(ServerPlayer sp) {
    if (WALL.remove(sp.m_20148_()) != null) {
      sp.m_20242_(false);
      MovementNetwork.sendWallwalkStateToTracking(sp, false, 0f);
      sp.m_9236_()
          .m_6263_(
              null,
              sp.m_20185_(),
              sp.m_20186_(),
              sp.m_20189_(),
              SoundEvents.f_11681_,
              SoundSource.PLAYERS,
              0.25f,
              1.2f);
    }
  }

  /**
   * Runs each tick while attached: honours a detach request, re-probes the surface, then rewrites
   * the velocity so the player slides along the surface while being pulled gently into it.
   */
  private static void tickWallwalk(ServerLevel level, ServerPlayer sp) {
    WallState ws = WALL.get(sp.m_20148_());
    if (ws == null) return;

    // A pending detach request ends the wallwalk here; the player tick drops it once no surface
    // is in reach.
    if (DETACH_REQ.contains(sp.m_20148_())) {
      endWallwalk(sp);
      return;
    }

    Vec3 eye = sp.m_146892_();
    // Probes 1.5 blocks from the eye against the stored normal, back into the surface the player
    // is stuck to; the probe direction does not follow the look.
    Vec3 toWall = eye.m_82546_(ws.normal.m_82490_(WW_RAY_DIST));
    var res =
        level.m_45547_(
            new ClipContext(eye, toWall, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
    // Any hit resets the counter, so only WW_MISS_TOLERANCE misses in a row detach. Example:
    // misses on four ticks followed by a hit leave missTicks at 0; five straight misses end the
    // walk. Below the limit the velocity is still rewritten on this tick.
    if (res.m_6662_() != HitResult.Type.BLOCK) {
      if (++ws.missTicks >= WW_MISS_TOLERANCE) {
        endWallwalk(sp);
        return;
      }
    } else {
      ws.missTicks = 0;
    }

    // A fixed pull of 0.08 per tick toward the surface, added last so the player keeps drifting
    // onto the wall while gravity is off.
    Vec3 stick = ws.normal.m_82490_(-WW_MAX_STICK_FORCE);

    // kill normal component of velocity, keep the tangential part
    Vec3 currentVel = sp.m_20184_();
    // Removes the velocity along the normal: tangent = v − n(v·n). Example: v = (0.3, 0.1, −0.2)
    // with n = (0, 0, 1) gives v·n = −0.2 and a tangent of (0.3, 0.1, 0).
    double outVel = currentVel.m_82526_(ws.normal);
    Vec3 tangentVel = currentVel.m_82546_(ws.normal.m_82490_(outVel));
    Vec3 forward = tangentVel;

    // With movement input present, the tangential drift is replaced by the look projected onto the
    // wall plane, normalized, and scaled by the f_20902_ input times 0.22; a negative input moves
    // the player opposite the look.
    if (sp.f_20902_ != 0f || sp.f_20900_ != 0f) {
      Vec3 look = sp.m_20154_().m_82541_();
      Vec3 alongWall = look.m_82546_(ws.normal.m_82490_(look.m_82526_(ws.normal))).m_82541_();
      forward = alongWall.m_82490_(sp.f_20902_ * WW_WALK_SPEED);
    }

    // The new velocity replaces the old one outright. Without input it is the tangential drift
    // plus the pull, so the player keeps sliding in whatever direction they were already moving
    // along the wall.
    sp.m_20256_(forward.m_82549_(stick));
    sp.f_19789_ = 0f;
  }

  // ---------------- Combat lock (auto-cancel movement while fighting) ----------------
  private static final Map<UUID, Long> COMBAT_LOCK_UNTIL = new HashMap<>();

  // === Combat-lock tuning ===
  private static final int COMBAT_LOCK_T = 1200; // 60 seconds
  private static final String TAG_FLASH_STEP =
      "flash_step"; // players with this tag bypass the combat lock
  private static final String HUD_KEY_COMBAT_LOCK = "COMBAT_LOCK"; // show countdown to client HUD

  // Bypass check (players with this tag ignore combat lock)
  private static boolean hasFlashStep(ServerPlayer sp) {
    return sp.m_19880_().contains(TAG_FLASH_STEP);
  }

  // Is movement sealed right now?
  private static boolean combatLocked(ServerPlayer sp) {
    // The tag bypass is checked first, so a tagged player is never reported locked, even while an
    // earlier lock entry is still running. Otherwise the player is locked while the stored end
    // tick is strictly after now, and a missing entry reads as 0. Example: a lock begun at tick
    // 5000 ends at 6200, and the player is free again on tick 6200. Only Groundslide, both Kunai
    // calls, both Garganta starts, the Frostwake dash and the automatic wall attach consult this
    // check.
    if (hasFlashStep(sp)) return false; // bypass
    long now = sp.m_9236_().m_46467_();
    return COMBAT_LOCK_UNTIL.getOrDefault(sp.m_20148_(), 0L) > now;
  }

  /**
   * A running lock is not extended, so it ends 1200 ticks after the hit that started it, however
   * many hits follow. Starting a lock immediately ends Thunder Road (silently, which still starts
   * its cooldown), wallwalk, Groundslide and any thrown kunai, and it tears down a Garganta charge
   * in progress. Shadow Melt, a queued Garganta gate-out, Shadowswap markers and Flying Thunder
   * marks keep running.
   */
  private static void startCombatLock(ServerPlayer sp) {
    if (hasFlashStep(sp)) return; // bypass: never start a lock

    long now = sp.m_284548_().m_46467_();

    // Already locked? Do nothing
    if (COMBAT_LOCK_UNTIL.getOrDefault(sp.m_20148_(), 0L) > now) {
      return;
    }

    // Start the seal
    COMBAT_LOCK_UNTIL.put(sp.m_20148_(), now + COMBAT_LOCK_T);

    // Force-end movement states
    endThunderRoad(sp, true);
    endWallwalk(sp);
    SLIDING.remove(sp.m_20148_());
    KUNAI.remove(sp.m_20148_());

    // Tear down any in-progress charge UI / gates
    GargCharge gc = GARG_CHARGE.remove(sp.m_20148_());
    // With the charge and entrance removed here, a later gargantaRelease finds no entrance and
    // returns before casting a ray or starting a cooldown.
    var ge = GARG_ENTR.remove(sp.m_20148_());
    if (gc != null) {
      gc.bar.m_7706_();
      gc.bar.m_8321_(false);
    }
    // open=false closes on clients the entrance gate that gargantaStart opened.
    if (ge != null) {
      // Close the entrance gate visual
      MovementNetwork.CH.send(
          PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
          new MovementNetwork.S2C_GateVfx(sp.m_20148_(), ge.pos, ge.normal, false, true, 0.9f));
    }

    // Tell the client HUD a movement-seal countdown is running
    MovementNetwork.CH.send(
        PacketDistributor.PLAYER.with(() -> sp),
        // S2C_Cooldown(key, cooldownTicks, serverNow)
        new S2C_Cooldown(HUD_KEY_COMBAT_LOCK, COMBAT_LOCK_T, now));

    // Quick audio feedback
    sp.m_9236_()
        .m_6263_(
            null,
            sp.m_20185_(),
            sp.m_20186_(),
            sp.m_20189_(),
            SoundEvents.f_11983_,
            SoundSource.PLAYERS,
            0.35f,
            1.4f);
  }

  // Deal outgoing damage (player attacks something)
  @SubscribeEvent
  public static void onAttackEntity(AttackEntityEvent e) {
    // Only ServerPlayer attackers start a lock. A hit that also reaches onLivingHurt calls
    // startCombatLock a second time, and that call finds the lock running and returns.
    if (!(e.getEntity() instanceof ServerPlayer sp)) return;

    // If they have the tag, this won't actually "lock" anything
    startCombatLock(sp);
  }

  // Damage caused by a player lands on something
  @SubscribeEvent
  public static void onLivingHurt(LivingHurtEvent e) {
    // Locks the player named as the damage source's entity; the hurt entity is not locked here,
    // but onLivingAttack locks a player who is the target.
    var src = e.getSource().m_7639_();
    if (!(src instanceof ServerPlayer sp)) return;

    // If they have the tag, this won't actually "lock" anything
    startCombatLock(sp);
  }

  // ---------------- Shadowswap (Equip: Shadowswap) ----------------
  private static final class SwapMarker {
    /**
     * A marker is never moved, only replaced; until is the last tick, inclusive, on which it can
     * still be used.
     */
    final Vec3 pos;
    final long until;

    SwapMarker(Vec3 p, long u) {
      pos = p;
      until = u;
    }
  }

  private static final Map<UUID, SwapMarker> SWAP = new HashMap<>();
  /**
   * The window in which a second toggle returns the player to the marker.
   */
  private static final int SWAP_LIFETIME_T = 600; // ~30s

  /**
   * Two-press toggle: the first call marks the current position, and the next call within the
   * lifetime teleports back and consumes the marker. A marker used on its exact expiry tick still
   * works because the test is now <= until; any later call places a fresh marker instead.
   */
  public static void toggleShadowSwap(ServerPlayer sp) {
    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();

    SwapMarker mk = SWAP.get(sp.m_20148_());
    if (mk != null && now <= mk.until) {
      Vec3 dest = mk.pos.m_82520_(0, 0.05, 0);
      // When no nearby spot is free, dest stays the raw point 0.05 above the marker, so this
      // ability teleports where the other abilities would refuse.
      Vec3 safe = findSafeTeleport(level, sp, dest);
      if (safe != null) dest = safe;

      dashTrail(level, sp.m_20182_(), dest);
      // Teleports through the player's connection, passing the player's own rotation values back
      // so the facing is unchanged.
      sp.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, sp.m_146908_(), sp.m_146909_());
      sp.m_183634_();
      sp.f_19864_ = true;

      level
          .m_6263_(
              null,
              dest.f_82479_,
              dest.f_82480_,
              dest.f_82481_,
              SoundEvents.f_11852_,
              SoundSource.PLAYERS,
              0.8f,
              1.3f);
      level.m_8767_(
          ParticleTypes.f_123759_,
          dest.f_82479_,
          dest.f_82480_ + 0.2,
          dest.f_82481_,
          12,
          0.25,
          0.10,
          0.25,
          0.02);

      SWAP.remove(sp.m_20148_());
    } else {
      // This branch also replaces an expired marker that handleShadowSwapTick has not yet removed.
      Vec3 pos = sp.m_20182_();
      SWAP.put(sp.m_20148_(), new SwapMarker(pos, now + SWAP_LIFETIME_T));

      level
          .m_6263_(
              null,
              pos.f_82479_,
              pos.f_82480_,
              pos.f_82481_,
              SoundEvents.f_144243_,
              SoundSource.PLAYERS,
              0.7f,
              1.7f);
      level.m_8767_(
          ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 8, 0.2, 0.2, 0.2,
          0.0);
    }
  }

  /** Seal burst at a placed mark */
  private static void markSealBurst(ServerLevel level, Vec3 at) {
    // Eighteen single particles spaced 20 degrees apart on a 0.5-block ring just above the point,
    // then a six-particle puff at the centre. placeMark draws it once, and onPlayerTick redraws it
    // every 10 ticks at each stored mark.
    for (int i = 0; i < 18; i++) {
      double a = (Math.PI * 2 * i) / 18.0;
      Vec3 off = new Vec3(Math.cos(a) * 0.5, 0.02, Math.sin(a) * 0.5);
      level.m_8767_(
          ParticleTypes.f_123809_,
          at.f_82479_ + off.f_82479_,
          at.f_82480_ + 0.05,
          at.f_82481_ + off.f_82481_,
          1,
          0.0,
          0.0,
          0.0,
          0.0);
    }
    level.m_8767_(
        ParticleTypes.f_123771_, at.f_82479_, at.f_82480_ + 0.05, at.f_82481_, 6, 0.1, 0.0, 0.1,
        0.0);
  }

  /** Ring of particles on the ground around a point. */
  private static void shadowRing(ServerLevel level, Vec3 at, double radius, int points) {
    // Evenly spaced single particles on a horizontal circle 0.01 above the point; e.g. 24 points
    // sit 15 degrees apart.
    for (int i = 0; i < points; i++) {
      double a = (Math.PI * 2 * i) / points;
      double x = at.f_82479_ + Math.cos(a) * radius;
      double z = at.f_82481_ + Math.sin(a) * radius;
      level.m_8767_(ParticleTypes.f_123765_, x, at.f_82480_ + 0.01, z, 1, 0.0, 0.0, 0.0, 0.0);
    }
  }

  // Resolve placement when item is thrown

  @SubscribeEvent
  public static void onItemToss(ItemTossEvent e) {
    // Only a sneaking toss by a player who owns Shadowswap is taken over; every other toss drops
    // the item as usual.
    if (!(e.getPlayer() instanceof ServerPlayer sp)) return;
    if (!sp.m_6144_()) return; // Shift required
    if (!has(sp, MovementIds.SHADOWSWAP)) return; // needs equip

    // Cancel the throw so the item isn't actually dropped, and give the stack back, since a
    // canceled toss would otherwise lose it
    e.setCanceled(true);
    sp.m_150109_().m_36054_(e.getEntity().getItem());

    // A sneaking drop toggles the marker
    toggleShadowSwap(sp);
  }

  /**
   * Removes an expired marker on the first tick after until, matching the inclusive test in
   * toggleShadowSwap; otherwise it shows a small puff one block above the marker every 8 game
   * ticks.
   */
  private static void handleShadowSwapTick(ServerLevel level, ServerPlayer sp) {
    SwapMarker mk = SWAP.get(sp.m_20148_());
    if (mk == null) return;
    long now = level.m_46467_();
    if (now > mk.until) {
      SWAP.remove(sp.m_20148_());
      return;
    }
    // subtle marker particles
    if ((now % 8L) == 0L) {
      level.m_8767_(
          ParticleTypes.f_123809_,
          mk.pos.f_82479_,
          mk.pos.f_82480_ + 1.0,
          mk.pos.f_82481_,
          3,
          0.12,
          0.12,
          0.12,
          0.0);
    }
  }

  // ---------------- Groundslide (Equip: Groundslide) ----------------
  private static final Map<UUID, Long> SLIDING = new HashMap<>();
  /**
   * A slide lasts 12 ticks at speed 0.55, with a 200-tick cooldown; SLIDING maps each sliding
   * player to the slide's last tick.
   */
  private static final int SLIDE_TICKS = 12;
  private static final double SLIDE_SPEED = 0.55;
  private static final int SLIDE_COOLDOWN_T = 200; // 10s

  // Start: require equip + sprinting + on-ground
  public static void tryStartSlide(ServerPlayer sp) {
    // Checks run in order: ownership, combat lock (the only refusal that shows a message),
    // grounded and sprinting, then the SLIDE cooldown. The cooldown starts at once and is sent to
    // the client, so it runs while the slide itself plays out.
    if (!has(sp, MovementIds.GROUNDSLIDE)) return;
    if (combatLocked(sp)) {
      sp.m_5661_(
          Component.m_237113_("Movement sealed: combat"), true);
      return;
    }
    // must be grounded & sprinting
    if (!sp.m_20096_() || !sp.m_20142_()) return;
    if (!cdReady(sp, "SLIDE")) return;

    long now = sp.m_9236_().m_46467_();
    // Stores the end tick; tickSlide keeps the slide going through that tick.
    SLIDING.put(sp.m_20148_(), now + SLIDE_TICKS);

    sp.m_9236_()
        .m_6263_(
            null,
            sp.m_20185_(),
            sp.m_20186_(),
            sp.m_20189_(),
            SoundEvents.f_11968_,
            SoundSource.PLAYERS,
            0.6f,
            1.4f);

    cdStart(sp, "SLIDE", SLIDE_COOLDOWN_T);
    MovementNetwork.sendCooldown(sp, "SLIDE", SLIDE_COOLDOWN_T);
  }

  private static void tickSlide(ServerLevel level, ServerPlayer sp) {
    Long until = SLIDING.get(sp.m_20148_());
    if (until == null) return;

    // Leaving the ground ends the slide early, for example sliding off a ledge, and the cooldown
    // already started is not refunded.
    if (level.m_46467_() > until || !sp.m_20096_()) {
      SLIDING.remove(sp.m_20148_());
      return;
    }

    // Speed comes from the look's own x and z, so pitch lowers it: looking 30 degrees down gives
    // about 0.87 × 0.55 ≈ 0.48. Vertical velocity is capped at 0, so the slide can fall but never
    // climb.
    Vec3 look = sp.m_20154_();
    Vec3 v = new Vec3(look.f_82479_ * SLIDE_SPEED, Math.min(0.0, sp.m_20184_().f_82480_), look.f_82481_ * SLIDE_SPEED);
    sp.m_20256_(v);
    sp.f_19864_ = true;

    if ((level.m_46467_() % 2) == 0) {
      level.m_8767_(
          ParticleTypes.f_123796_,
          sp.m_20185_(),
          sp.m_20186_() + 0.1,
          sp.m_20189_(),
          2,
          0.15,
          0.02,
          0.15,
          0.0);
    }
  }

  // ---------------- Flying Thunder (marks + warp) ----------------
  private static final class FtMarks {
    /**
     * Index 0 to 2 holds marks 1 to 3; null means that slot holds no mark.
     */
    Vec3[] pos = new Vec3[FTM_SLOTS];
  }

  /**
   * Marks stay until they are used or overwritten; nothing here expires them.
   */
  private static final Map<UUID, FtMarks> FTM = new HashMap<>();
  private static final int FTM_SLOTS = 3;
  private static final int FTM_COOLDOWN_T = 140; // 7s
  private static final double FTM_ARRIVAL_BOOST = 0.35;
  /**
   * Largest straight-line distance, in blocks, from the player's feet to a mark that tryWarpToMark
   * accepts.
   */
  private static final double FTM_RANGE_B = 48.0;

  /**
   * Shared cooldown table: for each player, a key maps to the first tick on which that action is
   * ready. The keys in use are SLIDE, FTM, KUNAI, SHADOWMELT_START, SHADOWMELT, PB, GARGANTA, TR
   * and FW_DASH; both Garganta variants share one key.
   */
  private static final Map<UUID, Map<String, Long>> CD = new HashMap<>();

  /**
   * A key never started reads as tick 0, so it is ready. Ready is inclusive: started at tick 100
   * for 20 ticks, the key is ready again at tick 120. Even a read creates the player's inner map.
   */
  private static boolean cdReady(ServerPlayer sp, String key) {
    long now = sp.m_9236_().m_46467_();
    long end = CD.computeIfAbsent(sp.m_20148_(), u -> new HashMap<>()).getOrDefault(key, 0L);
    return now >= end;
  }

  /**
   * Overwrites any earlier end tick for the key rather than extending it.
   */
  private static void cdStart(ServerPlayer sp, String key, int ticks) {
    long now = sp.m_9236_().m_46467_();
    CD.computeIfAbsent(sp.m_20148_(), u -> new HashMap<>()).put(key, now + ticks);
  }

  // Client should call slots 1..3
  public static void placeMark(ServerPlayer sp, int slot1to3) {
    // No cooldown or combat-lock check applies, so placing is free, and a slot that already holds
    // a mark is overwritten.
    if (!has(sp, MovementIds.FLYING_THUNDER)) return;
    FtMarks m = FTM.computeIfAbsent(sp.m_20148_(), u -> new FtMarks());
    // Clamps the slot into 1..3 before converting it to an array index, so 0 or a negative value
    // fills mark 1 and anything above 3 fills mark 3.
    int idx = Mth.m_14045_(slot1to3, 1, FTM_SLOTS) - 1;
    m.pos[idx] = sp.m_20182_();

    ServerLevel lvl = (ServerLevel) sp.m_9236_();
    markSealBurst(lvl, m.pos[idx]);
    lvl.m_6263_(
        null,
        sp.m_20185_(),
        sp.m_20186_(),
        sp.m_20189_(),
        SoundEvents.f_144243_,
        SoundSource.PLAYERS,
        0.8f,
        1.8f);

    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        new MovementNetwork.S2C_MarkVfx(sp.m_20148_(), slot1to3, m.pos[idx]));
  }

  /**
   * Every failure (no marks, empty slot, too far, no space) returns before the mark is consumed or
   * the FTM cooldown starts, so the player can simply retry.
   */
  public static void tryWarpToMark(ServerPlayer sp, int slot1to3) {
    if (!has(sp, MovementIds.FLYING_THUNDER)) return;
    if (!cdReady(sp, "FTM")) return;

    FtMarks m = FTM.get(sp.m_20148_());
    if (m == null) return;
    int idx = Mth.m_14045_(slot1to3, 1, FTM_SLOTS) - 1;
    Vec3 target = m.pos[idx];
    if (target == null) return;

    // Distance runs from the feet to the stored feet position; e.g. a mark 50 blocks away is
    // refused against the 48-block limit.
    if (sp.m_20182_().m_82554_(target) > FTM_RANGE_B) {
      sp.m_5661_(
          Component.m_237113_("Mark too far."), true);
      return;
    }

    // The mark itself is tried first, then the nearby offsets that findSafeTeleport knows.
    Vec3 safe = findSafeTeleport((ServerLevel) sp.m_9236_(), sp, target);
    if (safe == null) {
      sp.m_5661_(
          Component.m_237113_("No space at mark."), true);
      return;
    }

    dashTrail((ServerLevel) sp.m_9236_(), sp.m_20182_(), safe);
    sp.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_183634_();
    sp.f_19864_ = true;

    // The 0.35 boost is added to the existing velocity along the full look, so looking up on
    // arrival also lifts the player.
    Vec3 look = sp.m_20154_().m_82541_();
    sp.m_20256_(sp.m_20184_().m_82549_(look.m_82490_(FTM_ARRIVAL_BOOST)));

    sp.m_9236_()
        .m_6263_(
            null,
            safe.f_82479_,
            safe.f_82480_,
            safe.f_82481_,
            SoundEvents.f_11852_,
            SoundSource.PLAYERS,
            0.9f,
            1.3f);

    // consume the used mark
    m.pos[idx] = null;
    cdStart(sp, "FTM", FTM_COOLDOWN_T);
  }

  // ---------------- Kunai Warp (Equip: Kunai Warp) ----------------
  private static final int KUNAI_LIFETIME_T = 60;
  /**
   * A kunai marker lasts 60 ticks, the warp cooldown is 200 ticks, and the arrival target sits
   * 0.35 blocks off the hit face.
   */
  private static final int KUNAI_COOLDOWN_T = 200;
  private static final double KUNAI_STICK_OFFSET = 0.35;

  /**
   * pos is the exact hit point on the face, normal is the face's unit normal, and until is the
   * last tick, inclusive, on which the marker can be used.
   */
  private static final class KunaiMarker {
    Vec3 pos;
    Vec3 normal;
    long until;
  }

  /**
   * At most one kunai per player: a new throw replaces the previous marker along with its
   * remaining time.
   */
  private static final Map<UUID, KunaiMarker> KUNAI = new HashMap<>();

  /**
   * Throwing has no cooldown; only the warp has one. The ray reaches 24 times the length of
   * lookNorm, so a unit vector gives 24 blocks. A miss shows a message and leaves any earlier
   * kunai in place.
   */
  public static void kunaiThrowRay(ServerPlayer sp, Vec3 lookNorm) {
    if (!has(sp, MovementIds.KUNAI_WARP)) return;
    if (combatLocked(sp)) {
      sp.m_5661_(
          Component.m_237113_("Movement sealed: combat"), true);
      return;
    }
    ServerLevel level = (ServerLevel) sp.m_9236_();
    Vec3 eye = sp.m_146892_();
    Vec3 to = eye.m_82549_(lookNorm.m_82490_(24));
    var res =
        level.m_45547_(
            new ClipContext(eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));

    if (res.m_6662_() == HitResult.Type.BLOCK) {
      Vec3 n =
          new Vec3(
              res.m_82434_().m_122429_(),
              res.m_82434_().m_122430_(),
              res.m_82434_().m_122431_());
      Vec3 p = res.m_82450_(); // hit point on the block's face

      KunaiMarker mk = new KunaiMarker();
      mk.pos = p;
      mk.normal = n;
      // until is inclusive: kunaiWarp rejects the marker only once the time is past it.
      mk.until = level.m_46467_() + KUNAI_LIFETIME_T;
      KUNAI.put(sp.m_20148_(), mk);

      level.m_6263_(
          null,
          p.f_82479_,
          p.f_82480_,
          p.f_82481_,
          SoundEvents.f_12520_,
          SoundSource.PLAYERS,
          0.9f,
          1.55f);
      for (int i = 0; i < 10; i++) {
        double a = (Math.PI * 2 * i) / 10.0;
        Vec3 off = new Vec3(Math.cos(a) * 0.25, 0.05, Math.sin(a) * 0.25);
        level.m_8767_(
            ParticleTypes.f_123810_,
            p.f_82479_ + off.f_82479_,
            p.f_82480_ + off.f_82480_,
            p.f_82481_ + off.f_82481_,
            1,
            0,
            0,
            0,
            0.0);
      }

      // broadcast marker visuals
      MovementNetwork.CH.send(
          PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
          new MovementNetwork.S2C_KunaiVfx(sp.m_20148_(), p, true));
    } else {
      sp.m_5661_(
          Component.m_237113_("Kunai missed."), true);
    }
  }

  /**
   * Checks run in order: ownership, combat lock, KUNAI cooldown, then the marker. Failures from
   * the marker or from the space check keep the marker and start no cooldown.
   */
  public static void kunaiWarp(ServerPlayer sp) {
    if (!has(sp, MovementIds.KUNAI_WARP)) return;

    if (combatLocked(sp)) {
      sp.m_5661_(
          Component.m_237113_("Movement sealed: combat"), true);
      return;
    }

    if (!cdReady(sp, "KUNAI")) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    KunaiMarker mk = KUNAI.get(sp.m_20148_());
    if (mk == null || level.m_46467_() > mk.until) {
      sp.m_5661_(
          Component.m_237113_("No active kunai."), true);
      return;
    }

    // Example: a hit on a face at x = 10.0 with normal (1, 0, 0) aims the feet at x = 10.35;
    // findSafeTeleport may then shift that point slightly.
    Vec3 destGuess = mk.pos.m_82549_(mk.normal.m_82490_(KUNAI_STICK_OFFSET));
    Vec3 safe = findSafeTeleport(level, sp, destGuess);
    if (safe == null) {
      sp.m_5661_(
          Component.m_237113_("No space at kunai."), true);
      return;
    }

    dashTrail(level, sp.m_20182_(), safe);
    sp.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_183634_();
    sp.f_19864_ = true;

    level.m_6263_(
        null,
        safe.f_82479_,
        safe.f_82480_,
        safe.f_82481_,
        SoundEvents.f_11852_,
        SoundSource.PLAYERS,
        0.7f,
        1.55f);

    // The marker is consumed only by a successful warp, and the cooldown is started and sent to
    // the client together.
    KUNAI.remove(sp.m_20148_());
    cdStart(sp, "KUNAI", KUNAI_COOLDOWN_T);
    MovementNetwork.sendCooldown(sp, "KUNAI", KUNAI_COOLDOWN_T);
  }

  // ---------------- Shadow Melt ----------------
  // Hold to hide (invulnerable, no gravity); release ends it and starts the cooldown.
  private static final class MeltHold {
    /**
     * Last tick of the hold; onPlayerTick ends the hold once the time reaches it.
     */
    long until;
  }

  /**
   * Players currently holding; onLivingAttack cancels every attack on them while an entry exists.
   */
  private static final Map<UUID, MeltHold> MELT_HOLD = new HashMap<>();

  /**
   * A queued melt teleport: dest is the checked destination, tpAt is when to move, visibleAt is
   * when to show the player again, and tpDone guards the one-time move.
   */
  private static final class MeltState {
    Vec3 dest;
    long tpAt;
    long visibleAt;
    boolean tpDone;
  }

  private static final Map<UUID, MeltState> MELT = new HashMap<>();

  /**
   * Search reach in blocks along the look; a shadow node also needs no sky light and block light
   * of at most 7.
   */
  private static final int SHADOW_RANGE_B = 20;
  private static final int SHADOW_MAX_LIGHT = 7; // hide up to mid-dim light
  private static final int SHADOW_COOLDOWN_T = 50;
  /**
   * The melt waits 10 ticks before moving the player and 6 more before revealing them.
   */
  private static final int SHADOW_WINDUP_T = 10;
  private static final int SHADOW_REVEAL_DELAY_T = 6;
  private static final int SHADOW_HOLD_MAX_T = 120; // ~6s max hold

  /**
   * A node is a cell with headroom that the level's m_46861_ check rejects and that gets no sky
   * light, lit by blocks to at most level 7. tryShadowMelt applies it both to the player's own
   * cell and to each candidate ahead.
   */
  private static boolean isShadowNode(ServerLevel level, BlockPos at) {
    if (!hasHeadroom(level, at)) return false;
    boolean covered = !level.m_46861_(at) && level.m_45517_(LightLayer.SKY, at) <= 0;
    if (!covered) return false;
    int blockLight = level.m_45517_(LightLayer.BLOCK, at);
    return blockLight <= SHADOW_MAX_LIGHT;
  }

  /**
   * Same test as isAirHeadroom: the cell and the one above it must both pass the level's m_46859_
   * check.
   */
  private static boolean hasHeadroom(ServerLevel level, BlockPos base) {
    return level.m_46859_(base) && level.m_46859_(base.m_7494_());
  }

  /**
   * Starts a hold with no ground requirement: the player is hidden, gravity is turned off, the
   * m_20331_ flag is set and velocity is zeroed. The 6-tick SHADOWMELT_START cooldown limits
   * re-presses; a call after it has passed replaces the entry and restarts the 120-tick limit.
   */
  public static void startShadowMeltHold(ServerPlayer sp) {
    if (!has(sp, MovementIds.SHADOW_MELT)) return;
    if (!cdReady(sp, "SHADOWMELT_START")) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();

    MeltHold mh = new MeltHold();
    mh.until = now + SHADOW_HOLD_MAX_T;
    MELT_HOLD.put(sp.m_20148_(), mh);

    sp.m_6842_(true);
    sp.m_20242_(true);
    sp.m_20331_(true);
    sp.m_20256_(Vec3.f_82478_);
    sp.f_19864_ = true;
    sp.m_183634_();

    shadowRing(level, sp.m_20182_(), 1.05, 24);
    level.m_6263_(
        null,
        sp.m_20185_(),
        sp.m_20186_(),
        sp.m_20189_(),
        SoundEvents.f_215772_,
        SoundSource.PLAYERS,
        0.35f,
        1.85f);

    cdStart(sp, "SHADOWMELT_START", 6);
  }

  /**
   * Does nothing unless a hold is active, so the timeout in onPlayerTick and an explicit release
   * cannot both run the teardown. Ending a hold starts the SHADOWMELT cooldown, which blocks
   * tryShadowMelt for 50 ticks but does not block another hold.
   */
  public static void stopShadowMeltHold(ServerPlayer sp) {
    MeltHold mh = MELT_HOLD.remove(sp.m_20148_());
    if (mh == null) return;

    sp.m_6842_(false);
    sp.m_20242_(false);
    sp.m_20331_(false);
    sp.m_183634_();

    ServerLevel level = (ServerLevel) sp.m_9236_();
    shadowRing(level, sp.m_20182_(), 1.05, 24);
    level.m_6263_(
        null,
        sp.m_20185_(),
        sp.m_20186_(),
        sp.m_20189_(),
        SoundEvents.f_215772_,
        SoundSource.PLAYERS,
        0.35f,
        1.6f);

    cdStart(sp, "SHADOWMELT", SHADOW_COOLDOWN_T);
  }

  /**
   * Checks run in order: ownership, the SHADOWMELT cooldown, no melt already queued, and the
   * player's own cell being a shadow node. The method then picks the farthest visible shadow node
   * ahead, queues a delayed teleport there and starts the cooldown; tickShadowMelt carries out the
   * move.
   */
  public static void tryShadowMelt(ServerPlayer sp) {
    if (!has(sp, MovementIds.SHADOW_MELT)) return;
    if (!cdReady(sp, "SHADOWMELT")) return;
    if (MELT.containsKey(sp.m_20148_())) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();

    BlockPos feet = sp.m_20183_();
    if (!isShadowNode(level, feet)) {
      sp.m_5661_(
          Component.m_237113_("Need a covered shadow."), true);
      return;
    }

    Vec3 eye = sp.m_146892_();
    Vec3 look = sp.m_20154_().m_82541_();
    Vec3 best = null;
    double bestDist = 0;

    // step out and probe for shadow nodes along the ray
    for (double t = 1.5; t <=
        SHADOW_RANGE_B; t += 0.5) { // start a little ahead of the player
      // Probes at 0.5-block steps from 1.5 to 20 blocks, 38 in all. Unlike Pulse Blink the loop
      // does not stop at a wall; the line-of-sight test below rejects hidden nodes instead.
      Vec3 probe = eye.m_82549_(look.m_82490_(t));

      // find ground under probe
      Vec3 downTo = probe.m_82520_(0, -2.5, 0);
      // Looks up to 2.5 blocks down from each probe, and the cell above the block hit is the
      // candidate standing cell, so a probe more than 2.5 blocks above the ground finds nothing.
      var ground =
          level.m_45547_(
              new ClipContext(
                  probe, downTo, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));

      if (ground.m_6662_() != HitResult.Type.BLOCK) continue;

      BlockPos top = ground.m_82425_().m_7494_();
      if (!isShadowNode(level, top)) continue;

      // Centre of the cell in x and z at the cell's floor height, the point the player's feet
      // would occupy.
      Vec3 targetCenter =
          new Vec3(top.m_123341_() + 0.5, top.m_123342_(), top.m_123343_() + 0.5);

      // line-of-sight at chest height
      var los =
          level.m_45547_(
              new ClipContext(
                  eye,
                  targetCenter.m_82520_(0, 1.5, 0),
                  ClipContext.Block.COLLIDER,
                  ClipContext.Fluid.NONE,
                  sp));
      // The sight line ends 1.5 above that floor, and any block in the way disqualifies the node.
      if (los.m_6662_() == HitResult.Type.BLOCK) continue;

      // prefer farthest valid node
      double dist = eye.m_82554_(targetCenter);
      // Keeps the farthest node by distance from the eye rather than by probe order, because
      // probes landing at different heights do not give distances that rise with t.
      if (dist > bestDist) {
        bestDist = dist;
        best = targetCenter;
      }
    }

    if (best == null) {
      sp.m_5661_(Component.m_237113_("No shadow ahead."), true);
      return;
    }

    // The destination is checked now, at activation, and is not checked again when the move
    // happens 10 ticks later.
    Vec3 safe = findSafeTeleport(level, sp, best);
    if (safe == null) {
      sp.m_5661_(Component.m_237113_("No space in shadow."), true);
      return;
    }

    // Example: activated at tick 1000, the player moves at tick 1010 and becomes visible at tick
    // 1016.
    long now = level.m_46467_();
    MeltState ms = new MeltState();
    ms.dest = safe;
    ms.tpAt = now + SHADOW_WINDUP_T;
    ms.visibleAt = ms.tpAt + SHADOW_REVEAL_DELAY_T;
    ms.tpDone = false;
    MELT.put(sp.m_20148_(), ms);

    // Unlike the hold, only invisibility is set, so the gravity and invulnerability flags stay as
    // they were during the wind-up.
    sp.m_6842_(true);
    sp.m_20256_(Vec3.f_82478_);
    sp.f_19864_ = true;
    sp.m_183634_();

    shadowRing(level, sp.m_20182_(), 0.55, 16);
    level.m_6263_(
        null,
        sp.m_20185_(),
        sp.m_20186_(),
        sp.m_20189_(),
        SoundEvents.f_215772_,
        SoundSource.PLAYERS,
        0.35f,
        1.85f);

    // The cooldown runs from activation, so its 50 ticks overlap the 16-tick melt itself.
    cdStart(sp, "SHADOWMELT", SHADOW_COOLDOWN_T);
  }

  private static void tickShadowMelt(ServerLevel level, ServerPlayer sp) {
    MeltState ms = MELT.get(sp.m_20148_());
    if (ms == null) return;
    long now = level.m_46467_();
    // The player moves to the shadow at tpAt and shows again at visibleAt, which ends the melt.
    if (!ms.tpDone && now >= ms.tpAt) {
      // Fires on the first tick at or past tpAt, and only once, because tpDone is set right after.
      sp.f_8906_.m_9774_(ms.dest.f_82479_, ms.dest.f_82480_, ms.dest.f_82481_, sp.m_146908_(), sp.m_146909_());
      sp.m_183634_();
      ms.tpDone = true;
    }
    // Removing the entry is what lets tryShadowMelt run again; until then its containsKey check
    // refuses.
    if (now >= ms.visibleAt) {
      sp.m_6842_(false);
      MELT.remove(sp.m_20148_());
    }
  }

  // ---------------- Pulse Blink ----------------
  private static final double PB_RANGE = 50.0;
  /**
   * Pulse Blink has a 30-tick cooldown, and its final spot is pulled 0.35 blocks back toward the
   * eye.
   */
  private static final int PB_COOLDOWN_T = 30;
  private static final double PB_SAFETY_OFFSET = 0.35;

  /**
   * Checks only ownership and the PB cooldown; the combat lock does not apply. The scan keeps
   * overwriting best, so the result is the last fitting sample before sight is blocked.
   */
  public static void tryPulseBlink(ServerPlayer sp) {
    if (!has(sp, MovementIds.PULSE_BLINK)) return;
    if (!cdReady(sp, "PB")) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    Vec3 eye = sp.m_146892_();
    Vec3 look = sp.m_20154_().m_82541_();

    Vec3 best = null;
    double bestT = 0.0;

    // Samples from 1 to 50 blocks in steps of 0.5, 99 at most, are tried up to the first one a
    // block hides from the eye. The last one that fits is kept, so the farthest free spot in sight
    // wins. Each sample may run up to 9 free-space checks.
    for (double t = 1.0; t <= PB_RANGE; t += 0.5) {
      Vec3 probe = eye.m_82549_(look.m_82490_(t));
      // Sight to the probe point itself is tested, and the first blocked probe stops the whole
      // scan, so nothing behind a wall is considered.
      if (ray(level, eye, probe, sp).m_6662_() == HitResult.Type.BLOCK) break;
      // Looks 2.2 blocks down: a probe within that height of the ground lands 0.05 above the
      // surface it hits, otherwise the mid-air probe point is used as is, so the blink can end in
      // the air.
      Vec3 down = probe.m_82520_(0, -2.2, 0);
      var clipDown =
          level.m_45547_(
              new ClipContext(probe, down, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));

      Vec3 candidate =
          (clipDown.m_6662_() == HitResult.Type.BLOCK)
              ? clipDown.m_82450_().m_82520_(0, 0.05, 0)
              : probe;

      // A free spot found at any offset replaces best, even one that sits beside the sampled
      // point.
      Vec3 safe = findSafeTeleport(level, sp, candidate);
      if (safe != null) {
        best = safe;
        bestT = t;
      }
    }

    if (best == null) {
      sp.m_5661_(
          Component.m_237113_("No safe spot in sight."), true);
      return;
    }

    // Fourteen segments give 15 particles, both ends included.
    beamLine(level, eye, best, 14);

    // Example: a best spot 10 blocks straight ahead of the eye gives a destination 9.65 blocks
    // ahead.
    Vec3 dir = best.m_82546_(eye).m_82541_();
    Vec3 dest = best.m_82546_(dir.m_82490_(PB_SAFETY_OFFSET));

    dashTrail(level, sp.m_20182_(), dest);
    sp.f_8906_.m_9774_(dest.f_82479_, dest.f_82480_, dest.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_183634_();
    sp.f_19864_ = true;

    level.m_6263_(
        null,
        dest.f_82479_,
        dest.f_82480_,
        dest.f_82481_,
        SoundEvents.f_276532_,
        SoundSource.PLAYERS,
        0.5f,
        1.6f);

    // The cooldown starts only after a successful blink; a failed search costs nothing.
    cdStart(sp, "PB", PB_COOLDOWN_T);
  }

  // ---------------- Garganta (Charge Gate) ----------------
  private static final double GARG_BASE_RANGE_B = 30.0;
  /**
   * Charged range is 30 blocks plus up to 40 more at full charge, which is reached after 40 ticks
   * of holding.
   */
  private static final double GARG_EXTRA_RANGE_B = 40.0; // +up to 40
  private static final int GARG_CHARGE_MAX_T = 40;
  /**
   * Gate-out timeline after release: 6 ticks before the teleport, 4 more before the player shows,
   * and 6 more before the gates close; attacks are cancelled for 8 ticks after the teleport.
   */
  private static final int GARG_OPEN_TICKS = 6;
  private static final int GARG_EMERGE_TICKS = 4;
  private static final int GARG_IFRAME_TICKS = 8;
  private static final int GARG_COOLDOWN_T = 200;
  /**
   * Exit velocity keeps 65 percent of the part along the surface and adds 0.22 along the exit
   * normal.
   */
  private static final double GARG_EXIT_PUSH = 0.22;
  private static final double GARG_MOMENTUM_KEEP = 0.65;

  /**
   * Farthest step, in blocks, that findExitBeyond takes out from the hit point.
   */
  private static final int GARG_MAX_PEN_B = 4;

  private static final double GARG_SAFE_STEP = 0.25;
  /**
   * Cooldown key shared by gargantaQuick and the charged version, so using either blocks both.
   */
  private static final String CD_GARG = "GARGANTA";

  // Feet and head blocks both empty
  private static boolean isAirHeadroom(ServerLevel level, BlockPos base) {
    return level.m_46859_(base) && level.m_46859_(base.m_7494_());
  }

  /**
   * Samples every 0.5 blocks from 1 block out to maxRange and remembers the last sample whose cell
   * and the cell above are empty, snapped to the cell's centre at floor height. Solid cells in
   * between do not stop the scan, so the result can lie past a wall. Example: a 30-block range
   * gives 59 samples.
   */
  private static Vec3 findAirAlongRay(
      ServerLevel level, ServerPlayer sp, Vec3 origin, Vec3 dir, double maxRange) {
    Vec3 lastOk = null;
    for (double t = 1.0; t <= maxRange; t += 0.5) {
      Vec3 p = origin.m_82549_(dir.m_82490_(t));
      BlockPos bp = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
      if (isAirHeadroom(level, bp)) lastOk = new Vec3(bp.m_123341_() + 0.5, bp.m_123342_(), bp.m_123343_() + 0.5);
    }
    return lastOk; // farthest valid air along the ray (no wall cut-off)
  }

  /**
   * Tries points along the face normal from 0.15 to about 3.9 blocks in 0.25 steps, 16 tries, and
   * returns the first one findSafeTeleport accepts, so the nearest fitting point wins. A block ray
   * reports the face it entered, so the normal points back toward the caster and these points lie
   * in front of that face.
   */
  private static Vec3 findExitBeyond(
      ServerLevel level,
      ServerPlayer sp,
      Vec3 hitPos,
      Vec3 faceNormal /* outward FROM the block */) {
    Vec3 n = faceNormal.m_82541_(); // outward
    for (double pen = 0.15; pen <= GARG_MAX_PEN_B; pen += GARG_SAFE_STEP) {
      Vec3 guess = hitPos.m_82549_(n.m_82490_(pen)); // step out from the hit face
      Vec3 safe = findSafeTeleport(level, sp, guess); // find space if blocked
      if (safe != null) return safe;
    }
    return null;
  }

  // Quick Garganta: immediate gate at ray end (terrain or air). No charge, no emerge delay.
  public static void gargantaQuick(ServerPlayer sp) {
    // Same checks as gargantaStart, but the 30-block ray, the teleport and the opening and closing
    // of both gates all happen in this one call.
    if (!has(sp, MovementIds.GARGANTA_STEP)) return;
    if (combatLocked(sp)) {
      sp.m_5661_(
          Component.m_237113_("Movement sealed: combat"), true);
      return;
    }
    if (!cdReady(sp, CD_GARG)) return;

    var level = (ServerLevel) sp.m_9236_();
    Vec3 eye = sp.m_146892_();
    Vec3 look = sp.m_20154_().m_82541_(); // render-facing direction

    // Raycast up to max
    Vec3 to = eye.m_82549_(look.m_82490_(GARG_BASE_RANGE_B));
    BlockHitResult res =
        level.m_45547_(
            new ClipContext(
                eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));

    Vec3 n; // outward exit normal
    Vec3 exit;
    // A block hit within 30 blocks supplies the face normal used for both the exit and the
    // velocity turn; otherwise the look itself serves as the normal.
    if (res.m_6662_() == HitResult.Type.BLOCK) {
      n =
          new Vec3(
              res.m_82434_().m_122429_(),
              res.m_82434_().m_122430_(),
              res.m_82434_().m_122431_());

      // Step out from the hit face along its normal; give up if nothing fits
      exit = findExitBeyond(level, sp, res.m_82450_(), n);
      // Failures return before any gate is shown or the cooldown starts.
      if (exit == null) {
        sp.m_5661_(
            Component.m_237113_("No space beyond."), true);
        return;
      }
    } else {
      // Pure air: take farthest valid air column along the ray
      exit = findAirAlongRay(level, sp, eye, look, GARG_BASE_RANGE_B);
      if (exit == null) {
        sp.m_5661_(
            Component.m_237113_("No space ahead."), true);
        return;
      }
      // With n equal to the look, the velocity turn drops the forward part, keeps 65 percent of
      // the sideways and vertical motion, and adds 0.22 forward.
      n = look; // no face; treat forward as normal for alignment
    }

    // The entrance is drawn 0.8 blocks in front of the eye, along the look.
    Vec3 entrance = eye.m_82549_(look.m_82490_(0.8));
    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        new MovementNetwork.S2C_GateVfx(
            sp.m_20148_(), entrance, look, true, true, 0.95f));
    level
        .m_6263_(
            null,
            entrance.f_82479_,
            entrance.f_82480_,
            entrance.f_82481_,
            SoundEvents.f_215750_,
            SoundSource.PLAYERS,
            0.35f,
            0.8f);

    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        new MovementNetwork.S2C_GateVfx(sp.m_20148_(), exit, n, true, false, 1.05f));
    level
        .m_6263_(
            null,
            exit.f_82479_,
            exit.f_82480_,
            exit.f_82481_,
            SoundEvents.f_215772_,
            SoundSource.PLAYERS,
            0.35f,
            1.6f);

    // Example: moving at (0, 0, 0.5) into a wall whose face normal is (0, 0, −1) gives v·n = −0.5
    // and a tangential part of zero, so the new velocity is (0, 0, −0.22), a push back out from
    // the face.
    Vec3 oldV = sp.m_20184_();
    Vec3 tang = oldV.m_82546_(n.m_82490_(oldV.m_82526_(n)));
    Vec3 newV = tang.m_82490_(GARG_MOMENTUM_KEEP).m_82549_(n.m_82490_(GARG_EXIT_PUSH));

    // The close messages that follow go out in this same tick, so clients receive the open and
    // close for both gates together.
    sp.f_8906_.m_9774_(exit.f_82479_, exit.f_82480_, exit.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_20256_(newV);
    sp.m_183634_();
    sp.f_19864_ = true;

    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        new MovementNetwork.S2C_GateVfx(
            sp.m_20148_(), entrance, look, false, true, 0.95f));

    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        new MovementNetwork.S2C_GateVfx(sp.m_20148_(), exit, n, false, false, 1.05f));

    cdStart(sp, CD_GARG, GARG_COOLDOWN_T);
    MovementNetwork.sendCooldown(sp, CD_GARG, GARG_COOLDOWN_T);
  }

  // ---------------- Garganta ----------------
  private static final class GargCharge {
    /**
     * Tick the charge began, and the boss bar that shows its progress to this player.
     */
    long startTick;
    ServerBossEvent bar;
  }

  /**
   * A charge exists from gargantaStart until gargantaRelease or startCombatLock removes it;
   * onPlayerTick fills its bar meanwhile.
   */
  private static final Map<UUID, GargCharge> GARG_CHARGE = new HashMap<>();

  /**
   * Where the entrance gate is drawn and which way it faces, fixed when the charge starts.
   */
  private static final class GateEntrance {
    Vec3 pos;
    Vec3 normal;
  }

  private static final Map<UUID, GateEntrance> GARG_ENTR = new HashMap<>();

  /**
   * One queued gate-out that tickGarganta advances through its phases; all four ticks are set at
   * release.
   */
  private static final class GargState {
    Vec3 entrancePos;
    Vec3 exitPos;
    Vec3 faceNormal;

    long openAt;
    long tpAt;
    long visibleAt;
    long closeAt;

    boolean tpDone;
    boolean closed;
  }

  /**
   * A player stays in this map from release until the close phase removes the entry.
   */
  private static final Map<UUID, GargState> GARG_ACTIVE = new HashMap<>();
  /**
   * Last tick, inclusive, of post-teleport immunity; entries are only compared with the time, not
   * removed.
   */
  private static final Map<UUID, Long> GARG_IFRAME_UNTIL = new HashMap<>();

  /**
   * Starts the charge: checks ownership, the combat lock and the shared cooldown but does not
   * start the cooldown, which gargantaRelease does. The bar starts at zero progress and is shown
   * only to this player.
   */
  public static void gargantaStart(ServerPlayer sp) {
    if (!has(sp, MovementIds.GARGANTA_STEP)) return;
    if (combatLocked(sp)) {
      sp.m_5661_(
          Component.m_237113_("Movement sealed: combat"), true);
      return;
    }
    if (!cdReady(sp, CD_GARG)) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();

    GargCharge gc = new GargCharge();
    gc.startTick = now;
    gc.bar =
        new ServerBossEvent(
            Component.m_237113_("Garganta Charge"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS);
    gc.bar.m_8321_(true);
    gc.bar.m_142711_(0f);
    gc.bar.m_6543_(sp);
    GARG_CHARGE.put(sp.m_20148_(), gc);

    // Entrance position and facing are fixed now; turning while charging changes the later exit
    // ray but not the entrance gate.
    Vec3 look = sp.m_20154_().m_82541_();
    GateEntrance ge = new GateEntrance();
    ge.pos = sp.m_146892_().m_82549_(look.m_82490_(0.8));
    ge.normal = look;
    GARG_ENTR.put(sp.m_20148_(), ge);

    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
        // S2C_GateVfx(uuid, pos, normal, open, entrance, scale)
        new MovementNetwork.S2C_GateVfx(
            sp.m_20148_(), ge.pos, ge.normal, true, true, 0.9f));

    level
        .m_6263_(
            null,
            ge.pos.f_82479_,
            ge.pos.f_82480_,
            ge.pos.f_82481_,
            SoundEvents.f_215750_,
            SoundSource.PLAYERS,
            0.35f,
            0.8f);
  }

  /**
   * Ends a charge and, when an entrance exists, casts the exit ray and queues the gate-out.
   * Without an entrance (never started, or torn down by startCombatLock) it only clears any bar
   * and returns. The hold time is clamped to 0..40 ticks, and counts as 0 when the charge record
   * is missing.
   */
  public static void gargantaRelease(ServerPlayer sp) {
    GargCharge gc = GARG_CHARGE.remove(sp.m_20148_());
    GateEntrance ge = GARG_ENTR.remove(sp.m_20148_());
    if (gc != null) {
      gc.bar.m_7706_();
      gc.bar.m_8321_(false);
    }
    if (ge == null) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();
    // Example: holding 20 ticks gives pct 0.5, a 50-block ray (30 + 40 × 0.5) and an exit gate
    // scale of 1.35.
    int held = (int) Math.min(GARG_CHARGE_MAX_T, Math.max(0, now - (gc != null ? gc.startTick : now)));
    double pct = held / (double) GARG_CHARGE_MAX_T;

    Vec3 eye = sp.m_146892_();
    Vec3 look = sp.m_20154_().m_82541_();

    double range = GARG_BASE_RANGE_B + GARG_EXTRA_RANGE_B * pct;
    Vec3 to = eye.m_82549_(look.m_82490_(range));

    BlockHitResult res =
        level.m_45547_(
            new ClipContext(
                eye, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));

    Vec3 n;
    Vec3 exit;
    // Exit selection matches gargantaQuick, only with the charged range.
    if (res.m_6662_() == HitResult.Type.BLOCK) {
      n = new Vec3(res.m_82434_().m_122429_(), res.m_82434_().m_122430_(), res.m_82434_().m_122431_());
      exit = findExitBeyond(level, sp, res.m_82450_(), n);

      // A failed search returns before the gate-out is queued or the cooldown starts; the bar is
      // already gone by then.
      if (exit == null) {
        sp.m_5661_(Component.m_237113_("No space beyond."), true);
        return;
      }
    } else {
      exit = findAirAlongRay(level, sp, eye, look, range);
      if (exit == null) {
        sp.m_5661_(Component.m_237113_("No space ahead."), true);
        return;
      }
      n = look;
    }

    // queue the gate-out; tickGarganta runs the phases
    GargState st = new GargState();
    // The entrance comes from the position stored by gargantaStart, not from where the player
    // stands now.
    st.entrancePos = ge.pos;
    st.exitPos = exit;
    st.faceNormal = n;

    // Example: released at tick 2000, the player moves at 2006, shows at 2010, and the gates close
    // at 2016.
    st.openAt = now;
    st.tpAt = now + GARG_OPEN_TICKS;
    st.visibleAt = st.tpAt + GARG_EMERGE_TICKS;
    st.closeAt = st.visibleAt + 6;
    GARG_ACTIVE.put(sp.m_20148_(), st);

    // Charge widens the exit gate on clients from 1.0 to 1.7; it does not change the 6-tick
    // wind-up.
    float exitScale = (float) (1.0 + 0.7 * pct); // charge visual only
    MovementNetwork.CH.send(
        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),

        // S2C_GateVfx(uuid, pos, normal, open, entrance, scale)
        new MovementNetwork.S2C_GateVfx(
            sp.m_20148_(), exit, n, true, false, exitScale));

    // brief invisibility while windup plays
    sp.m_6842_(true);
    level
        .m_6263_(
            null,
            exit.f_82479_,
            exit.f_82480_,
            exit.f_82481_,
            SoundEvents.f_215772_,
            SoundSource.PLAYERS,
            0.35f,
            1.55f);

    // Cooldown starts at release, before tickGarganta performs the teleport.
    cdStart(sp, CD_GARG, GARG_COOLDOWN_T);
    MovementNetwork.sendCooldown(sp, CD_GARG, GARG_COOLDOWN_T);
  }

  /**
   * Runs the queued gate-out in order: hold the player in place until tpAt, teleport once, reveal
   * at visibleAt, then close both gates at closeAt and drop the state.
   */
  private static void tickGarganta(ServerLevel level, ServerPlayer sp) {
    GargState st = GARG_ACTIVE.get(sp.m_20148_());
    if (st == null) return;

    long now = level.m_46467_();

    // -------- Phase 1: build-up (player frozen, invisible) --------
    if (!st.tpDone && now < st.tpAt) {
      // keep player still
      sp.m_20334_(0, 0, 0);
      // Velocity is zeroed on every build-up tick and invisibility is re-applied if it was
      // cleared, so the player stays put and hidden until the teleport.
      sp.f_19789_ = 0f;

      // ensure invisible during build-up
      if (!sp.m_20145_()) sp.m_6842_(true);

      // chimes during the build-up
      if ((now % 3L) == 0L) {
        level.m_6263_(
            null,
            st.entrancePos.f_82479_,
            st.entrancePos.f_82480_,
            st.entrancePos.f_82481_,
            SoundEvents.f_144243_,
            SoundSource.PLAYERS,
            0.15f,
            0.7f);
      }
      // Returning here keeps the later phases from running during the build-up.
      return;
    }

    // -------- Phase 2: commit gate-out (hidden) --------
    if (!st.tpDone && now >= st.tpAt) {
      // open gate visuals at exit
      MovementNetwork.CH.send(
          PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
          new MovementNetwork.S2C_GateVfx(
              sp.m_20148_(), st.exitPos, st.faceNormal, true, false, 1.05f));

      // rotate momentum (flow along face, slight outward kick)
      Vec3 oldV = sp.m_20184_();
      // Same velocity turn as gargantaQuick, applied to the velocity at teleport time, which the
      // build-up has been zeroing, so mostly the 0.22 outward push remains.
      Vec3 n = st.faceNormal.m_82541_();
      Vec3 tang = oldV.m_82546_(n.m_82490_(oldV.m_82526_(n)));
      Vec3 newV = tang.m_82490_(GARG_MOMENTUM_KEEP).m_82549_(n.m_82490_(GARG_EXIT_PUSH));

      // Teleport happens here while hidden; the immunity window below starts on this tick.
      sp.f_8906_.m_9774_(
          st.exitPos.f_82479_,
          st.exitPos.f_82480_,
          st.exitPos.f_82481_,
          sp.m_146908_(),
          sp.m_146909_());
      sp.m_20256_(newV);
      sp.m_183634_();
      sp.f_19864_ = true;

      // short iframes
      GARG_IFRAME_UNTIL.put(sp.m_20148_(), now + GARG_IFRAME_TICKS);

      level
          .m_6263_(
              null,
              st.exitPos.f_82479_,
              st.exitPos.f_82480_,
              st.exitPos.f_82481_,
              SoundEvents.f_215772_,
              SoundSource.PLAYERS,
              0.35f,
              1.6f);

      // Setting tpDone makes this block run exactly once per gate-out.
      st.tpDone = true;
      // remains hidden until visibleAt
    }

    // -------- Phase 3: emerge (unhide) --------
    if (now >= st.visibleAt && sp.m_20145_()) {
      // Checked on every tick from visibleAt until the close phase drops the state; the visibility
      // test keeps it from acting again once the player is shown.
      sp.m_6842_(false);
    }

    // -------- Phase 4: close gates --------
    if (!st.closed && now >= st.closeAt) {
      // close entrance and exit gates
      MovementNetwork.CH.send(
          PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
          new MovementNetwork.S2C_GateVfx(
              sp.m_20148_(), st.entrancePos, st.faceNormal, false, true, 0.95f));
      MovementNetwork.CH.send(
          PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
          new MovementNetwork.S2C_GateVfx(
              sp.m_20148_(), st.exitPos, st.faceNormal, false, false, 1.05f));

      st.closed = true;
      GARG_ACTIVE.remove(sp.m_20148_());
    }
  }

  // ---------------- Thunder Road (Equip: Thunder Road) ----------------
  private static final int TR_BEAT_T = 10;
  /**
   * A tap counts when it lands within 2 ticks either side of a beat, so each beat has a 5-tick
   * window.
   */
  private static final int TR_WINDOW = 2;
  /**
   * Step lengths grow 3.5, 4.0, 4.5, 5.0 and then stay at 5.5 for every later step.
   */
  private static final double TR_STEP_START = 3.5;
  private static final double TR_STEP_INC = 0.5;
  private static final double TR_STEP_MAX = 5.5;
  /**
   * Cooldown started whenever a chain ends, for any reason.
   */
  private static final int TR_POST_CD = 30;

  /**
   * Chain state: nextBeat is the tick of the next expected tap, stepDist the next dash length,
   * successes the number of dashes made.
   */
  private static final class TRChain {
    long nextBeat;
    double stepDist;
    int successes;
    boolean active;
  }

  /**
   * A chain lives here from its first tap until endThunderRoad removes it.
   */
  private static final Map<UUID, TRChain> TR = new HashMap<>();

  /** startFlag lets a tap begin a new chain; taps during a chain must land near the beat. */
  public static void handleThunderRoadTap(ServerPlayer sp, boolean startFlag) {
    // Taps have no combat-lock check; startCombatLock ends a running chain instead.
    if (!has(sp, MovementIds.THUNDER_ROAD)) return;
    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();

    TRChain ch = TR.get(sp.m_20148_());
    if (ch == null || !ch.active) {
      // A new chain needs the TR cooldown ready and a start tap; a plain tap with no chain does
      // nothing.
      if (!cdReady(sp, "TR")) return;
      if (!startFlag) return;
      ch = new TRChain();
      ch.active = true;
      ch.stepDist = TR_STEP_START;
      ch.successes = 0;
      // The first dash happens on this tap, and the first beat to hit is 10 ticks later.
      ch.nextBeat = now + TR_BEAT_T;
      TR.put(sp.m_20148_(), ch);

      MovementNetwork.sendThunderStateToTracking(sp, true);

      dashStepForward(level, sp, ch.stepDist);
      ch.stepDist = Math.min(ch.stepDist + TR_STEP_INC, TR_STEP_MAX);
      ch.successes++;
      beatRing(level, sp.m_20182_(), 0.85, true);
      level.m_6263_(
          null,
          sp.m_20185_(),
          sp.m_20186_(),
          sp.m_20189_(),
          SoundEvents.f_144243_,
          SoundSource.PLAYERS,
          0.45f,
          1.8f);
      return;
    }

    // Active chain
    long diff = Math.abs(now - ch.nextBeat);
    // Example: a chain started at tick 100 expects its next tap at 110 and accepts ticks 108 to
    // 112; a tap at 111 dashes and sets the next beat to 120, not 121, so the rhythm stays on the
    // original grid.
    if (diff <= TR_WINDOW) {
      dashStepForward(level, sp, ch.stepDist);
      ch.stepDist = Math.min(ch.stepDist + TR_STEP_INC, TR_STEP_MAX);
      ch.successes++;
      ch.nextBeat += TR_BEAT_T;
      level.m_8767_(
          ParticleTypes.f_175830_,
          sp.m_20185_(),
          sp.m_20186_() + 0.1,
          sp.m_20189_(),
          6,
          0.1,
          0.02,
          0.1,
          0.01);
      level.m_6263_(
          null,
          sp.m_20185_(),
          sp.m_20186_(),
          sp.m_20189_(),
          SoundEvents.f_144244_,
          SoundSource.PLAYERS,
          0.35f,
          1.6f);
    } else {
      // A tap outside the window ends the chain audibly and starts the cooldown; the start flag is
      // ignored while a chain runs.
      endThunderRoad(sp, false);
    }
  }

  /**
   * Silent mode skips only the sound: the state message to tracking clients and the post-chain
   * cooldown happen either way.
   */
  private static void endThunderRoad(ServerPlayer sp, boolean silent) {
    var ch = TR.remove(sp.m_20148_());
    if (ch == null) return;

    MovementNetwork.sendThunderStateToTracking(sp, false);

    cdStart(sp, "TR", TR_POST_CD);
    if (!silent) {
      sp.m_9236_()
          .m_6263_(
              null,
              sp.m_20185_(),
              sp.m_20186_(),
              sp.m_20189_(),
              SoundEvents.f_11668_,
              SoundSource.PLAYERS,
              0.2f,
              2.0f);
    }
  }

  /**
   * Plays the metronome cue on the exact beat tick and silently ends a chain once the window has
   * passed with no tap. Example: with nextBeat 120 the chain ends on tick 123.
   */
  private static void tickThunderRoad(ServerLevel level, ServerPlayer sp) {
    var ch = TR.get(sp.m_20148_());
    if (ch == null || !ch.active) return;

    long now = level.m_46467_();

    // metronome tick at exact beat
    if (now == ch.nextBeat) {
      beatRing(level, sp.m_20182_(), 0.85, false);
      level.m_6263_(
          null,
          sp.m_20185_(),
          sp.m_20186_(),
          sp.m_20189_(),
          SoundEvents.f_12210_.m_203334_(),
          SoundSource.PLAYERS,
          0.35f,
          1.9f);
    }

    // auto-fail if nothing taps near the beat
    if (now > ch.nextBeat + TR_WINDOW) {
      endThunderRoad(sp, true);
    }
  }

  // Same raycast-step used by other dashes
  private static void dashStepForward(ServerLevel level, ServerPlayer sp, double dist) {
    // Aims dist blocks along the full look, so looking down shortens the horizontal reach. The ray
    // runs 1 block above the feet, and on a hit the target is 0.35 blocks back from the hit point.
    // If no free spot is found the player is set back where they stood, and dashTrail draws
    // nothing for that zero-length move.
    Vec3 from = sp.m_20182_();
    Vec3 look = sp.m_20154_().m_82541_();
    Vec3 to = from.m_82549_(look.m_82490_(dist));

    BlockHitResult clip =
        level.m_45547_(
            new ClipContext(
                from.m_82520_(0, 1.0, 0),
                to.m_82520_(0, 1.0, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                sp));
    Vec3 dest =
        (clip.m_6662_() == HitResult.Type.BLOCK)
            ? clip.m_82450_().m_82546_(look.m_82490_(0.35))
            : to;

    Vec3 safe = findSafeTeleport(level, sp, dest);
    if (safe == null) safe = from;

    dashTrail(level, from, safe);
    sp.f_8906_.m_9774_(safe.f_82479_, safe.f_82480_, safe.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_183634_();
    sp.f_19864_ = true;

    level.m_8767_(
        ParticleTypes.f_123797_,
        safe.f_82479_,
        safe.f_82480_ + 0.05,
        safe.f_82481_,
        4,
        0.12,
        0.02,
        0.12,
        0.0);
  }

  // ---------------- Shunpo ----------------
  private static final int SHUNPO_STEPS = 3;
  /**
   * Up to three 2.8-block steps, 8.4 blocks at most, with a 20-tick cooldown kept in SHUNPO_NEXT
   * rather than CD.
   */
  private static final double SHUNPO_STEP_DIST = 2.8;
  private static final int SHUNPO_COOLDOWN = 20;
  /**
   * Per step the target may be raised by up to 0.6 to clear a ledge, and may settle up to 1.25
   * lower onto ground.
   */
  private static final double STEP_UP_MAX = 0.6;
  private static final double DROP_MAX = 1.25;
  private static final double BACKOFF_FROM_WALL = 0.35;
  /**
   * Ticks after leaving the ground during which a Shunpo is still allowed.
   */
  private static final int COYOTE_TICKS = 3;

  private static final Map<UUID, Long> SHUNPO_NEXT = new HashMap<>();
  /**
   * Last tick on which each player was seen grounded, written by tickGroundMemo.
   */
  private static final Map<UUID, Long> SHUNPO_LAST_GROUND = new HashMap<>();

  /**
   * tryShunpo reads the tick stored here; for a player never recorded it falls back to −1000,
   * which rules out an airborne Shunpo.
   */
  public static void tickGroundMemo(ServerPlayer sp) {
    if (sp.m_20096_()) SHUNPO_LAST_GROUND.put(sp.m_20148_(), sp.m_9236_().m_46467_());
  }

  public static void tryShunpo(ServerPlayer sp) {
    if (!has(sp, MovementIds.SHUNPO)) return;
    ServerLevel level = (ServerLevel) sp.m_9236_();
    long now = level.m_46467_();
    // The map stores the next allowed tick, and a missing entry means ready.
    if (now < SHUNPO_NEXT.getOrDefault(sp.m_20148_(), 0L)) return;

    // short grace window after leaving the ground
    long lastGround = SHUNPO_LAST_GROUND.getOrDefault(sp.m_20148_(), -1000L);
    // Example: last grounded at tick 500, an airborne Shunpo works through tick 503 and is refused
    // from 504 on.
    if (!sp.m_20096_() && now - lastGround > COYOTE_TICKS) return;

    Vec3 look = sp.m_20154_();
    // Only the horizontal part of the look is used; looking straight up or down leaves a near-zero
    // vector and the call returns.
    Vec3 dir = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
    if (dir.m_82556_() < 1e-6) return;

    Vec3 from = sp.m_20182_();
    Vec3 cur = from;
    // Each step starts where the previous one ended; a step that finds no standing spot ends the
    // loop but keeps the steps already made.
    for (int i = 0; i < SHUNPO_STEPS; i++) {
      Vec3 target = cur.m_82549_(dir.m_82490_(SHUNPO_STEP_DIST));
      // Two rays, at shin height (0.1) and head height (1.6), so either a low block or an overhang
      // stops the step.
      HitResult hitFeet = ray(level, cur.m_82520_(0, 0.1, 0), target.m_82520_(0, 0.1, 0), sp);
      HitResult hitHead = ray(level, cur.m_82520_(0, 1.6, 0), target.m_82520_(0, 1.6, 0), sp);
      boolean feetBlock = hitFeet.m_6662_() == HitResult.Type.BLOCK;
      boolean headBlock = hitHead.m_6662_() == HitResult.Type.BLOCK;

      Vec3 stepEnd = target;
      if (feetBlock || headBlock) {
        // stop short of the nearer hit
        double dFeet = feetBlock ? hitFeet.m_82450_().m_82554_(cur) : Double.POSITIVE_INFINITY;
        double dHead = headBlock ? hitHead.m_82450_().m_82554_(cur) : Double.POSITIVE_INFINITY;
        Vec3 hitPos = dFeet < dHead ? hitFeet.m_82450_() : hitHead.m_82450_();
        // Stops 0.35 short of whichever hit is nearer to the step's start.
        stepEnd = hitPos.m_82546_(dir.m_82490_(BACKOFF_FROM_WALL));
      }

      // Step-up comes first, then findSafeStandPos settles the point onto ground or gives up.
      stepEnd = tryStepUp(level, sp, cur, stepEnd, dir);
      Vec3 safe = findSafeStandPos(level, sp, stepEnd, DROP_MAX);
      if (safe == null) break;
      cur = safe;
    }

    // No movement at all (squared distance under 1e−6) returns without teleporting or starting the
    // cooldown.
    if (cur.m_82557_(from) < 1e-6) return;

    dashTrail(level, from, cur);
    sp.f_8906_.m_9774_(cur.f_82479_, cur.f_82480_, cur.f_82481_, sp.m_146908_(), sp.m_146909_());
    sp.m_183634_();
    sp.f_19864_ = true;

    level.m_6263_(
        null,
        cur.f_82479_,
        cur.f_82480_,
        cur.f_82481_,
        SoundEvents.f_11852_,
        SoundSource.PLAYERS,
        0.6f,
        1.6f);

    SHUNPO_NEXT.put(sp.m_20148_(), now + SHUNPO_COOLDOWN);
  }

  /**
   * Block-collider ray that ignores fluids, shared by Shunpo and Pulse Blink.
   */
  private static HitResult ray(ServerLevel level, Vec3 a, Vec3 b, ServerPlayer sp) {
    return level.m_45547_(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, sp));
  }

  // Lift the target up to STEP_UP_MAX if the player would collide there
  private static Vec3 tryStepUp(ServerLevel level, ServerPlayer sp, Vec3 cur, Vec3 target, Vec3 dir) {
    // Only a colliding target is adjusted: it is raised by 0.2, 0.4 and 0.6 in turn and the first
    // free height is returned, or the unchanged target when none is free.
    if (!noCollisionAt(level, sp, target)) {
      final int steps = 3;
      for (int i = 1; i <= steps; i++) {
        double up = STEP_UP_MAX * i / steps;
        Vec3 raised = new Vec3(target.f_82479_, target.f_82480_ + up, target.f_82481_);
        if (noCollisionAt(level, sp, raised)) return raised;
      }
    }
    return target;
  }

  /**
   * Returns null outside the world border. A colliding target is first pulled back 0.2, 0.4 or 0.6
   * against the facing and fails if still blocked. It then searches down in 0.25 steps up to
   * dropMax for a spot with free space and solid footing; with dropMax 1.25 that is six heights,
   * from 0 to 1.25 below.
   */
  private static Vec3 findSafeStandPos(ServerLevel level, ServerPlayer sp, Vec3 target, double dropMax) {
    if (!level.m_6857_().m_61937_(BlockPos.m_274446_(target))) return null;

    if (!noCollisionAt(level, sp, target)) {
      // back off a little against the facing direction
      Vec3 dir = new Vec3(sp.m_20154_().f_82479_, 0, sp.m_20154_().f_82481_).m_82541_();
      for (int i = 1; i <= 3; i++) {
        Vec3 back = target.m_82546_(dir.m_82490_(0.2 * i));
        if (noCollisionAt(level, sp, back)) {
          target = back;
          break;
        }
      }
      if (!noCollisionAt(level, sp, target)) return null;
    }

    // drop down onto ground within dropMax
    Vec3 down = target;
    double maxDown = Math.max(0.0, dropMax);
    for (double dy = 0.0; dy <= maxDown; dy += 0.25) {
      Vec3 cand = new Vec3(target.f_82479_, target.f_82480_ - dy, target.f_82481_);
      if (standable(level, sp, cand)) return cand;
    }
    return standable(level, sp, target) ? target : null;
  }

  /**
   * Moves the player's current bounding box by the offset to pos and runs the same level check
   * that isSpotFree treats as block clearance; entities are not checked here.
   */
  private static boolean noCollisionAt(ServerLevel level, ServerPlayer sp, Vec3 pos) {
    AABB bb =
        sp.m_20191_()
            .m_82386_(pos.f_82479_ - sp.m_20185_(), pos.f_82480_ - sp.m_20186_(), pos.f_82481_ - sp.m_20189_());
    return level.m_45756_(sp, bb);
  }

  // Free space for the player and a non-air block just below the feet
  private static boolean standable(ServerLevel level, ServerPlayer sp, Vec3 pos) {
    if (!noCollisionAt(level, sp, pos)) return false;
    // Samples 0.01 below the feet so a player standing exactly on a block top tests that block;
    // e.g. feet at y = 64.0 test the cell at y = 63.
    BlockPos below = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_ - 0.01, pos.f_82481_);
    if (level.m_46859_(below)) return false;
    return true;
  }

  // ---------------- particle helpers ----------------
  private static void beamLine(ServerLevel level, Vec3 a, Vec3 b, int points) {
    // Draws points + 1 particles from a to b, both ends included.
    Vec3 d = b.m_82546_(a);
    for (int i = 0; i <= points; i++) {
      double t = i / (double) points;
      Vec3 p = a.m_82549_(d.m_82490_(t));
      level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0.0);
    }
  }

  /**
   * A burst at the point plus a smaller one nudged 0.1 along the normal.
   */
  private static void riftSlice(ServerLevel level, Vec3 at, Vec3 normal) {
    level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.2, 0.2, 0.2, 0.0);
    level.m_8767_(
        ParticleTypes.f_123746_,
        at.f_82479_ + normal.f_82479_ * 0.1,
        at.f_82480_ + normal.f_82480_ * 0.1,
        at.f_82481_ + normal.f_82481_ * 0.1,
        6,
        0.1,
        0.1,
        0.1,
        0.01);
  }

  /**
   * Bright rings use 20 points and plain ones 16; Thunder Road draws a bright one at the chain
   * start and a plain one on each metronome beat.
   */
  private static void beatRing(ServerLevel level, Vec3 at, double radius, boolean bright) {
    int pts = bright ? 20 : 16;
    for (int i = 0; i < pts; i++) {
      double a = (Math.PI * 2 * i) / pts;
      double x = at.f_82479_ + Math.cos(a) * radius, z = at.f_82481_ + Math.sin(a) * radius;
      level.m_8767_(ParticleTypes.f_175827_, x, at.f_82480_ + 0.02, z, 1, 0, 0, 0, 0.0);
    }
  }

  // ---------------- per-player tick ----------------
  @SubscribeEvent
  public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
    // Only the END phase and only server players are handled, so each player is processed once per
    // tick. The steps run in a fixed order: Garganta charge, Frostwake, Garganta gate-out, Thunder
    // Road, Shadow Melt, moonwalk refill, melt hold, mark pulses, wallwalk, slide, then
    // Shadowswap.
    if (e.phase != TickEvent.Phase.END) return;
    if (!(e.player instanceof ServerPlayer sp)) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();

    // Garganta charge: fill the bar and pulse the entrance gate
    GargCharge gc = GARG_CHARGE.get(sp.m_20148_());
    if (gc != null) {
      long nowT = level.m_46467_();
      // Example: 10 ticks into a charge gives pct 0.25, so the bar is a quarter full and the
      // entrance pulses at scale 1.0; from 40 ticks on the values stay at 1.0 and 1.6.
      int held = (int) Math.min(GARG_CHARGE_MAX_T, Math.max(0L, nowT - gc.startTick));
      float pct = (float) (held / (double) GARG_CHARGE_MAX_T);
      gc.bar.m_142711_(pct);
      GateEntrance ge = GARG_ENTR.get(sp.m_20148_());
      if (ge != null && nowT % 4L == 0L) {
        float scale = 0.8f + 0.8f * pct;
        MovementNetwork.CH.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
            new MovementNetwork.S2C_GateVfx(sp.m_20148_(), ge.pos, ge.normal, true, true, scale));
      }
    }

    // Melting, path painting and sea freezing run only while the player owns Frostwake.
    if (has(sp, MovementIds.FROSTWAKE)) {
      long nowT = level.m_46467_();
      tickFrostMelt(level, sp, nowT);
      fwPaintQueuedPath(level, sp);
      tickSeaFreeze(level, sp);
    }

    tickGarganta(level, sp);
    tickThunderRoad(level, sp);
    tickShadowMelt(level, sp);

    // refill moonwalk charges on landing
    if (sp.m_20096_()) {
      // Refill happens on every grounded tick, so charges spent in the air return on the first
      // tick back on the ground; a grounded player who does not own Moonwalk has the entry
      // dropped.
      if (has(sp, MovementIds.MOONWALK)) {
        MOON_CHARGES.put(sp.m_20148_(), MOON_MAX_CHARGES);
      } else {
        MOON_CHARGES.remove(sp.m_20148_());
      }
    }

    // shadow melt hold: pin in place until released or timed out
    MeltHold mh = MELT_HOLD.get(sp.m_20148_());
    if (mh != null) {
      long now = level.m_46467_();
      // Horizontal velocity is cleared and upward velocity capped at 0 on every tick of the hold.
      sp.m_20334_(0, Math.min(0.0, sp.m_20184_().f_82480_), 0);
      sp.f_19789_ = 0f;
      sp.f_19864_ = true;
      if (now % 2L == 0L) {
        level.m_8767_(
            ParticleTypes.f_123762_,
            sp.m_20185_(),
            sp.m_20186_() + 0.05,
            sp.m_20189_(),
            8,
            0.25,
            0.06,
            0.25,
            0.01);
      }
      if (now % 10L == 0L) {
        shadowRing(level, sp.m_20182_(), 1.05, 20);
      }
      // The timeout uses the same teardown as an explicit release, including the SHADOWMELT
      // cooldown.
      if (now >= mh.until) {
        stopShadowMeltHold(sp);
      }
    }

    // Flying Thunder marks pulse
    if (level.m_46467_() % 10L == 0L) {
      // Every 10 ticks each stored mark shows its seal burst again, for as long as it exists.
      FtMarks m = FTM.get(sp.m_20148_());
      if (m != null) {
        for (Vec3 pos : m.pos) {
          if (pos != null) markSealBurst(level, pos);
        }
      }
    }

    // Owning WALLRUN attaches the player automatically on any tick a surface is found within
    // reach, unless movement is sealed or a detach is pending. Losing it detaches the player on
    // the next tick.
    if (has(sp, MovementIds.WALLRUN)) {
      WallState ws = WALL.get(sp.m_20148_());
      if (ws == null) {
        WallHit hit = findBestSurface(level, sp);
        // A pending detach request blocks reattaching until a tick with no surface in reach clears
        // it.
        if (hit == null) DETACH_REQ.remove(sp.m_20148_());
        else if (!DETACH_REQ.contains(sp.m_20148_()) && !combatLocked(sp)) startWallwalk(level, sp, hit);
      } else {
        tickWallwalk(level, sp);
      }
    } else if (WALL.containsKey(sp.m_20148_())) {
      endWallwalk(sp);
    }

    // Slide and Shadowswap upkeep run last, after wallwalk may already have rewritten the velocity
    // this tick.
    tickSlide(level, sp);
    handleShadowSwapTick(level, sp);
  }

  // ---------------- damage ignore during hidden i-frames ----------------
  @SubscribeEvent
  public static void onLivingAttack(LivingAttackEvent e) {
    if (!(e.getEntity() instanceof ServerPlayer sp)) return;

    // A held Shadow Melt cancels every attack outright and returns before the combat-lock and
    // immunity checks.
    if (MELT_HOLD.containsKey(sp.m_20148_())) {
      e.setCanceled(true);
      return;
    }

    // The lock starts before the Garganta i-frame check below, so an attack those i-frames cancel
    // still seals movement. Only the Shadow Melt hold above returns early enough to skip it, and
    // an attack another handler has already canceled never starts it. Damage with no attacker
    // behind it, such as a fall, fire or drowning, is no fight and starts no lock.
    if (!e.isCanceled() && e.getSource().m_7639_() != null) startCombatLock(sp);

    Long until = GARG_IFRAME_UNTIL.get(sp.m_20148_());
    // Immunity runs through the until tick inclusive; e.g. teleported at tick 2006, attacks are
    // cancelled through 2014.
    if (until != null && sp.m_9236_().m_46467_() <= until) {
      e.setCanceled(true);
    }
  }

  // ---------------- helpers ----------------
  private static Vec3 findSafeTeleport(ServerLevel level, Player p, Vec3 desired) {
    // Tries the desired point, then eight offsets in order: ±0.35 on x, ±0.35 on z, the diagonals
    // (+0.28, +0.28) and (−0.28, −0.28), 0.25 up and 0.2 down. The first free one wins, and null
    // means none fit.
    if (isSpotFree(level, p, desired)) return desired;
    Vec3[] tries = {
      desired.m_82520_(0.35, 0, 0),
      desired.m_82520_(-0.35, 0, 0),
      desired.m_82520_(0, 0, 0.35),
      desired.m_82520_(0, 0, -0.35),
      desired.m_82520_(0.28, 0, 0.28),
      desired.m_82520_(-0.28, 0, -0.28),
      desired.m_82520_(0, 0.25, 0),
      desired.m_82520_(0, -0.2, 0)
    };
    for (Vec3 t : tries) if (isSpotFree(level, p, t)) return t;
    return null;
  }

  /**
   * Shifts the player's current bounding box to toPos and requires no block collision and no other
   * entity passing m_6084_ inside the box grown by 0.01.
   */
  private static boolean isSpotFree(ServerLevel level, Player p, Vec3 toPos) {
    Vec3 delta = toPos.m_82546_(p.m_20182_());
    AABB moved = p.m_20191_().m_82383_(delta);
    boolean blocksClear = level.m_45756_(p, moved);
    boolean entitiesClear =
        level.m_6249_(p, moved.m_82400_(0.01), e -> e != p && e.m_6084_()).isEmpty();
    return blocksClear && entitiesClear;
  }

  /**
   * One particle every 1/6 block from start to end, at least two, 0.9 above the path, with a
   * second kind on every third point. Example: a 5-block move gives 30 points; moves under 0.05
   * draw nothing.
   */
  private static void dashTrail(ServerLevel level, Vec3 from, Vec3 to) {
    Vec3 d = to.m_82546_(from);
    double L = d.m_82553_();
    if (L < 0.05) return;
    Vec3 dir = d.m_82490_(1.0 / L);
    int steps = Math.max(2, (int) Math.ceil(L * 6));
    for (int i = 0; i < steps; i++) {
      double t = i / (double) (steps - 1);
      Vec3 p = from.m_82549_(dir.m_82490_(L * t));
      level.m_8767_(
          ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.9, p.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
      if (i % 3 == 0)
        level.m_8767_(
            ParticleTypes.f_123766_, p.f_82479_, p.f_82480_ + 1.0, p.f_82481_, 1, 0, 0, 0, 0.0);
    }
  }

  // ========= Frostwake: Freeze + Memory-Melt =========

  private static final class FrostTile {
    /**
     * One placed ice block: pos is an immutable copy, prev the state to put back, meltAt the tick
     * from which tickFrostMelt may restore it.
     */
    BlockPos pos;
    BlockState prev;
    long meltAt;
  }

  /**
   * Per-player tiles in placement order; melt times can be extended later, so tickFrostMelt scans
   * the whole queue rather than only its head.
   */
  private static final Map<UUID, ArrayDeque<FrostTile>> FW_MELT_Q =
      new HashMap<>();
  private static final Random FW_RNG = new Random();

  // Timers
  private static final int FW_DASH_CD_T = 300; // 15s
  private static final int FW_MELT_MIN_T = 60; // 3s
  private static final int FW_MELT_MAX_T = 120; // 6s

  // Dash tuning
  private static final double FW_DASH_DIST = 14.0;
  private static final double FW_STOP_BEFORE_BLOCK = 0.35;
  /**
   * The dash path is sampled every 0.6 blocks and the last 1.6 blocks are dropped, which is
   * ceil(1.6 / 0.6) = 3 samples.
   */
  private static final double FW_SEG_STEP = 0.6; // path sampling step
  private static final double FW_TAIL_SKIP_METERS = 1.6; // how much to skip at the end

  // Per-tick budgets and caps
  private static final int FW_PLACE_LIMIT_PER_TICK = 8; // paint budget per tick
  /**
   * Each tick paints at most 6 samples and at most 8 blocks, whichever runs out first.
   */
  private static final int FW_PAINT_SAMPLES_PER_TICK = 6; // how many path samples we process per tick
  /**
   * placeOrExtendPackedIce adds no new tiles once a player's queue holds 512.
   */
  private static final int FW_QUEUE_MAX = 512; // cap to avoid runaway heap
  /**
   * fwBuildPathSamples stops adding samples at 256.
   */
  private static final int FW_SAMPLE_MAX = 256; // hard safety rail

  // Predictive Sea Freeze radius + timing
  private static final int SF_RADIUS_B = 14;
  private static final int SF_REBUILD_INTERVAL_T = 10; // refresh ~2/s
  private static final int SF_PLACE_PER_TICK = 28; // budget of placements per tick
  private static final int SF_MELT_MIN_T = 700; // ~35s
  private static final int SF_MELT_MAX_T = 1400; // ~70s

  // --- Sea Freeze: frosted ice under and around a player on water
  private static final int SEA_FREEZE_RADIUS_B = 5; // small ring around player
  /**
   * tickSeaFreeze samples a ring 5 blocks out and handles at most 24 surfaces per tick.
   */
  private static final int SEA_FREEZE_BUDGET_PER_TICK = 24; // placements per tick
  private static final int SEA_FREEZE_MELT_MIN_T = 60; // same timers as the dash freeze
  private static final int SEA_FREEZE_MELT_MAX_T = 120; // ~3–6s
  private static final int SEA_FREEZE_STAY_GRACE_T = 60;

  /**
   * Lookup from a position to its tile in FW_MELT_Q, so repainting an existing block can extend
   * its timer.
   */
  private static final Map<UUID, HashMap<BlockPos, FrostTile>>
      FW_MELT_IDX = new HashMap<>();

  /**
   * Precomputed water-surface cells around a centre, filled by sfRebuildArea together with the
   * cursor, centre and rebuild time below.
   */
  private static final Map<UUID, ArrayList<BlockPos>> SF_AREA = new HashMap<>();
  private static final Map<UUID, Integer> SF_CURSOR =
      new HashMap<>();
  private static final Map<UUID, BlockPos> SF_CENTER =
      new HashMap<>();
  private static final Map<UUID, Long> SF_LAST_REBUILD_T = new HashMap<>();
  private static final Set<UUID> SF_ACTIVE = new HashSet<>();

  /**
   * A path point plus the dash's unit horizontal direction, used to place cells behind and beside
   * it.
   */
  private static final class PathSample {
    double x;
    double y;
    double z;
    double fx;
    double fz;
  }

  // Pending dash path samples, painted a few per tick
  private static final Map<UUID, ArrayDeque<PathSample>> FW_PATH_SAMPLES = new HashMap<>();

  /**
   * Raises meltAt to at least now + graceTicks for every tracked tile whose centre lies within
   * radiusB + 1 horizontally of (cx, cz); it never shortens a timer. Example: radiusB 5 covers
   * tiles up to 6 blocks away.
   */
  private static void fwKeepAliveNearbyIce(
      ServerLevel level, ServerPlayer sp, double cx, double cz, int radiusB, int graceTicks) {
    var idx = FW_MELT_IDX.get(sp.m_20148_());
    if (idx == null || idx.isEmpty()) return;
    long now = level.m_46467_();
    double r2 = (radiusB + 1) * (radiusB + 1);
    for (var ft : idx.values()) {
      double dx = ft.pos.m_123341_() + 0.5 - cx;
      double dz = ft.pos.m_123343_() + 0.5 - cz;
      if (dx * dx + dz * dz <= r2) {
        ft.meltAt = Math.max(ft.meltAt, now + graceTicks);
      }
    }
  }

  // Water block with air above, searched a few blocks up and down
  private static BlockPos findWaterSurface(ServerLevel level, BlockPos baseXZ) {
    // Checks five heights from 2 above to 2 below and returns the highest water cell whose upper
    // neighbour is air, skipping cells outside the world border.
    int y0 = baseXZ.m_123342_();
    for (int dy = 2; dy >= -2; dy--) {
      BlockPos p = new BlockPos(baseXZ.m_123341_(), y0 + dy, baseXZ.m_123343_());
      if (!level.m_6857_().m_61937_(p)) continue; // stay inside the world border
      if (level.m_6425_(p).m_205070_(FluidTags.f_13131_)
          && level.m_8055_(p.m_7494_()).m_60795_()) return p; // water w/ air above
    }
    return null;
  }

  /**
   * Collects the water surface under every column within 14 blocks of the player (a disk, dx² +
   * dz² ≤ 196), searching around one block below the feet, and resets the cursor to the start of
   * the new list.
   */
  private static void sfRebuildArea(ServerLevel level, ServerPlayer sp) {
    BlockPos center = sp.m_20183_();
    ArrayList<BlockPos> list = new ArrayList<>(615);
    int r = SF_RADIUS_B;
    int cx = center.m_123341_(), cz = center.m_123343_(), cy = center.m_123342_();
    for (int dx = -r; dx <= r; dx++) {
      for (int dz = -r; dz <= r; dz++) {
        if (dx * dx + dz * dz > r * r) continue;
        BlockPos probe = new BlockPos(cx + dx, cy - 1, cz + dz);
        // Find the water surface near this column
        BlockPos surface = findWaterSurface(level, probe);
        if (surface == null) continue;
        if (!level.m_6857_().m_61937_(surface)) continue;
        list.add(surface.m_7949_());
      }
    }
    SF_AREA.put(sp.m_20148_(), list);
    SF_CURSOR.put(sp.m_20148_(), 0);
    SF_CENTER.put(sp.m_20148_(), center);
    SF_LAST_REBUILD_T.put(sp.m_20148_(), level.m_46467_());
  }

  /**
   * A small puff of particles just above the player's feet.
   */
  private static void skateTrailFX(ServerLevel level, ServerPlayer sp, long nowT) {
    level.m_8767_(
        ParticleTypes.f_123810_,
        sp.m_20185_(),
        sp.m_20186_() + 0.02,
        sp.m_20189_(),
        6,
        0.05,
        0.02,
        0.05,
        0.0);
  }

  // --- FX helpers ---
  private static void bigIceBurst(ServerLevel level, Vec3 at, double radius, int shards) {
    // Each shard angle gets ice-block particles close to the centre and snow at the full radius
    // moving out at a random 0.25 to 0.5, followed by one central cloud.
    for (int i = 0; i < shards; i++) {
      double a = (Math.PI * 2 * i) / shards;
      double sx = Math.cos(a), sz = Math.sin(a);
      double spd = 0.25 + FW_RNG.nextDouble() * 0.25; // fast-ish
      // small ice shards
      level.m_8767_(
          new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50126_.m_49966_()),
          at.f_82479_ + sx * radius * 0.2,
          at.f_82480_ + 0.05,
          at.f_82481_ + sz * radius * 0.2,
          4,
          0.02,
          0.02,
          0.02,
          0.02);
      // snow with outward speed
      level.m_8767_(
          ParticleTypes.f_175821_,
          at.f_82479_ + sx * radius,
          at.f_82480_ + 0.05,
          at.f_82481_ + sz * radius,
          3,
          0.02,
          0.02,
          0.02,
          spd);
    }
    // central ring pop
    level.m_8767_(
        ParticleTypes.f_123796_,
        at.f_82479_,
        at.f_82480_ + 0.02,
        at.f_82481_,
        12,
        0.30,
        0.04,
        0.30,
        0.02);
  }

  /**
   * Dense snow stream: max(6, ceil(L × 10)) steps, each with six random snow particles 0.21 to 0.6
   * blocks off the line and a cloud every third step.
   */
  private static void fwSnowTrail(ServerLevel level, Vec3 from, Vec3 to) {
    Vec3 d = to.m_82546_(from);
    double L = d.m_82553_();
    if (L < 0.05) return;
    int steps = Math.max(6, (int) Math.ceil(L * 10.0)); // dense
    double radius = 0.6; // wide stream
    for (int i = 0; i <= steps; i++) {
      double t = i / (double) steps;
      Vec3 p = from.m_82549_(d.m_82490_(t));
      // snow swirl around the skate path
      for (int k = 0; k < 6; k++) {
        double ang = Math.PI * 2 * FW_RNG.nextDouble();
        double r = radius * (0.35 + 0.65 * FW_RNG.nextDouble());
        double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
        level.m_8767_(
            ParticleTypes.f_175821_,
            p.f_82479_ + ox,
            p.f_82480_ + 0.05 + FW_RNG.nextDouble() * 0.15,
            p.f_82481_ + oz,
            1,
            0.02,
            0.02,
            0.02,
            0.01);
      }
      // small cloud core on the center line
      if ((i % 3) == 0) {
        level.m_8767_(
            ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.02, p.f_82481_, 2, 0.10, 0.02, 0.10,
            0.01);
      }
    }
  }

  // Turn a water block with air above into frosted ice
  private static void placeFrostedWater(ServerLevel level, BlockPos waterPos) {
    // require water and open air above
    if (!level.m_6425_(waterPos).m_205070_(FluidTags.f_13131_)) return;
    // Only water whose upper neighbour is air, and which is not already frosted ice, is changed;
    // nothing goes into FW_MELT_Q, so tickFrostMelt does not restore it.
    if (!level.m_8055_(waterPos.m_7494_()).m_60795_()) return;

    // if already frosted, nothing to do
    if (level.m_8055_(waterPos).m_60713_(Blocks.f_50449_)) return;

    level.m_46597_(waterPos, Blocks.f_50449_.m_49966_());
    // Schedules a block tick for the new ice a random 60 to 100 ticks later.
    level.m_186460_(waterPos, Blocks.f_50449_, Mth.m_216271_(level.m_213780_(), 60, 100));
  }

  /**
   * Runs every tick while Frostwake is owned: freezes the water under the player, lifts them onto
   * it, then freezes a ring of surfaces 5 blocks out.
   */
  private static void tickSeaFreeze(ServerLevel level, ServerPlayer sp) {
    BlockPos feetBelow = sp.m_20183_().m_7495_();
    // Acts only when the cell below the feet holds water; the surface search may then pick a cell
    // up to two blocks higher.
    if (level.m_6425_(feetBelow).m_205070_(FluidTags.f_13131_)) {
      BlockPos surface = findWaterSurface(level, feetBelow);
      if (surface != null) {
        placeFrostedWater(level, surface);
        // keep the player on top of the new ice
        double topY = surface.m_123342_() + 1.0;
        // Example: a surface cell at y = 62 puts the ice top at 63, so a player at y = 62.5 is set
        // to 63.
        if (sp.m_20186_() < topY - 0.01) {
          sp.m_6034_(sp.m_20185_(), topY, sp.m_20189_());
          sp.f_19864_ = true;
          sp.m_183634_();
        }
      }
    }

    // ring of frosted water around the player
    int placed = 0;
    int r = SEA_FREEZE_RADIUS_B;
    // Samples roughly every 0.6 blocks around the ring: with radius 5 that is (int)(2π × 5 / 0.6)
    // = 52 points.
    int samples = Math.max(12, (int) (Math.PI * 2 * r / 0.6));
    // The budget counts every surface found, whether or not it was already frozen, and sampling
    // goes in angle order starting from +x.
    for (int i = 0; i < samples && placed < SEA_FREEZE_BUDGET_PER_TICK; i++) {
      double a = (Math.PI * 2 * i) / samples;
      double x = sp.m_20185_() + Math.cos(a) * r;
      double z = sp.m_20189_() + Math.sin(a) * r;
      BlockPos base = BlockPos.m_274561_(x, sp.m_20186_() - 0.4, z);
      BlockPos surface = findWaterSurface(level, base);
      if (surface != null && level.m_6857_().m_61937_(surface)) {
        placeFrostedWater(level, surface);
        placed++;
        if (FW_RNG.nextInt(10) == 0) {
          level.m_8767_(
              ParticleTypes.f_175821_,
              surface.m_123341_() + 0.5,
              surface.m_123342_() + 1.0,
              surface.m_123343_() + 0.5,
              2,
              0.05,
              0.02,
              0.05,
              0.0);
        }
      }
    }

    // A snow puff at the feet every third game tick.
    if (level.m_46467_() % 3L == 0L) {
      level.m_8767_(
          ParticleTypes.f_175821_,
          sp.m_20185_(),
          sp.m_20186_() + 0.05,
          sp.m_20189_(),
          12,
          0.35,
          0.05,
          0.35,
          0.02);
    }
  }

  private static void snowTrailAlong(ServerLevel level, Vec3 from, Vec3 to) {
    Vec3 d = to.m_82546_(from);
    double L = d.m_82553_();
    if (L < 0.1) return;
    Vec3 dir = d.m_82490_(1.0 / L);
    // Example: a 14-block move gives 140 steps, so 141 points with 12 snow particles each.
    int steps = Math.max(8, (int) Math.ceil(L * 10.0));
    for (int i = 0; i <= steps; i++) {
      double t = i / (double) steps;
      Vec3 p = from.m_82549_(dir.m_82490_(L * t));
      // Base puff
      level
          .m_8767_(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_ + 0.1, p.f_82481_, 12, 0.25, 0.08,
              0.25, 0.02);
      // Small cloud near the center line
      if ((i % 3) == 0)
        level
            .m_8767_(ParticleTypes.f_123796_, p.f_82479_, p.f_82480_ + 0.05, p.f_82481_, 2, 0.15,
                0.02, 0.15, 0.01);
    }
  }

  private static void playSnowWhooshLine(ServerLevel level, Vec3 from, Vec3 to) {
    var d = to.m_82546_(from);
    double L = d.m_82553_();
    if (L < 0.25) return;
    var dir = d.m_82490_(1.0 / L);

    // roughly one tap every 3 blocks, min 2 taps
    int taps = Math.max(2, (int) Math.floor(L / 3.0));
    // Plays taps + 1 sounds evenly spaced from start to end. Example: 14 blocks gives 4 taps, so
    // sounds at 0, 3.5, 7, 10.5 and 14 blocks.
    for (int i = 0; i <= taps; i++) {
      double t = i / (double) Math.max(1, taps);
      var p = from.m_82549_(dir.m_82490_(L * t));

      // alternate two sounds along the line
      boolean alt = (i % 2) == 0;
      var sfx = alt ? SoundEvents.f_144204_ : SoundEvents.f_12473_;
      float vol = alt ? 0.45f : 0.35f;
      // Even positions use the first sound, louder and lower, odd positions the second; each pitch
      // gets a small random spread.
      float pitch = alt ? 1.05f + (float) (Math.random() * 0.15) : 1.40f + (float) (Math.random() * 0.10);

      level.m_6263_(null, p.f_82479_, p.f_82480_, p.f_82481_, sfx,
          SoundSource.PLAYERS, vol, pitch);
    }
  }

  // Paint along the queued path; water becomes frosted ice, solid ground becomes packed ice.
  private static void fwPaintQueuedPath(ServerLevel level, ServerPlayer sp) {
    // Works through the dash's samples from the start of the path, at most 6 samples and 8 block
    // changes per tick. A sample is consumed even when the budget runs out part-way through its
    // three cells.
    var q = FW_PATH_SAMPLES.get(sp.m_20148_());
    if (q == null || q.isEmpty()) return;
    int perTickPlacements = FW_PLACE_LIMIT_PER_TICK;
    int samplesThisTick = FW_PAINT_SAMPLES_PER_TICK; // process a few samples/tick
    while (samplesThisTick-- > 0 && perTickPlacements > 0 && !q.isEmpty()) {
      var s = q.pollFirst(); // head = earliest sample along the path
      // Slightly behind the real sample
      double back = 0.40;
      // Cells are taken 0.4 behind the sample and 0.01 below its height, the block under the feet
      // along the path.
      double bx = s.x - s.fx * back, bz = s.z - s.fz * back, by = s.y - 0.01;
      // 3 taps across the path
      var fwd = new Vec3(s.fx, 0, s.fz);
      // Perpendicular to the forward direction; the three cells sit 0.8 to either side and in the
      // middle.
      var right = new Vec3(fwd.f_82481_, 0, -fwd.f_82479_);
      for (var bp :
          new BlockPos[] {
            BlockPos.m_274561_(bx - right.f_82479_ * 0.80, by, bz - right.f_82481_ * 0.80),
            BlockPos.m_274561_(bx, by, bz),
            BlockPos.m_274561_(bx + right.f_82479_ * 0.80, by, bz + right.f_82481_ * 0.80)
          }) {
        if (perTickPlacements <= 0) break;
        if (!level.m_6857_().m_61937_(bp)) continue;
        // surface
        if (level.m_6425_(bp).m_205070_(FluidTags.f_13131_)) {
          // Water cells freeze at their surface and count only when that surface has air above;
          // either way no packed ice is placed on water.
          var surf = findWaterSurface(level, bp);
          if (surf != null && level.m_8055_(surf.m_7494_()).m_60795_()) {
            var st = level.m_8055_(surf);
            if (!st.m_60713_(Blocks.f_50449_)) level.m_46597_(surf, Blocks.f_50449_.m_49966_());
            // A block tick is scheduled even when the surface was already frosted ice.
            level.m_186460_(surf, Blocks.f_50449_,
                Mth.m_216271_(level.m_213780_(), 60, 100));
            perTickPlacements--;
          }
          continue;
        }
        // deck
        if (canSoftReplace(level, bp)) {
          // Solid, replaceable ground becomes packed ice that melts after 60 to 120 ticks.
          placeOrExtendPackedIce(level, sp, bp, 60 + FW_RNG.nextInt(61)); // 3–6s
          perTickPlacements--;
        }
      }
    }
    // An emptied queue is removed, so later ticks take the early return at the top.
    if (q.isEmpty()) FW_PATH_SAMPLES.remove(sp.m_20148_());
  }

  // Place packed ice that melts back later, or extend the timer of ice we already placed.
  private static void placeOrExtendPackedIce(
      ServerLevel level, ServerPlayer sp, BlockPos pos, int meltTicks) {
    // Extends, but never shortens, the timer of a tracked packed ice block; untracked packed ice
    // is left alone. New placements stop once the queue holds 512. The replaced state is recorded
    // so tickFrostMelt can put it back.
    var uuid = sp.m_20148_();
    var q = FW_MELT_Q.computeIfAbsent(uuid, u -> new ArrayDeque<>());
    var idx = FW_MELT_IDX.computeIfAbsent(uuid, u -> new HashMap<>());
    long newUntil = level.m_46467_() + meltTicks;

    // already packed ice → extend if it is ours
    if (level.m_8055_(pos).m_60734_() == Blocks.f_50354_) {
      var existing = idx.get(pos);
      if (existing != null) existing.meltAt = Math.max(existing.meltAt, newUntil);
      return;
    }

    // keep deque small for perf
    if (q.size() >= FW_QUEUE_MAX) return;

    var cur = level.m_8055_(pos);
    var ft = new FrostTile();
    ft.pos = pos.m_7949_();
    ft.prev = cur;
    ft.meltAt = newUntil;

    level.m_46597_(pos, Blocks.f_50354_.m_49966_());
    q.add(ft); // oldest at head
    idx.put(ft.pos, ft);

    // light FX when placing new ice
    if (FW_RNG.nextInt(6) == 0) {
      level
          .m_6263_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
              pos.m_123343_() + 0.5, SoundEvents.f_144203_,
              SoundSource.BLOCKS, 0.25f, 1.10f);
    }
  }

  /**
   * Places the same block as placeOrExtendPackedIce but records the tile only in FW_MELT_Q, so its
   * timer cannot be extended; cells that already hold that block are skipped.
   */
  private static void placeFrosted(ServerLevel level, ServerPlayer sp, BlockPos pos, int meltTicks) {
    UUID uuid = sp.m_20148_();
    var q = FW_MELT_Q.computeIfAbsent(uuid, u -> new ArrayDeque<>());
    if (q.size() >= FW_QUEUE_MAX)
      return; // cap
    BlockState cur = level.m_8055_(pos);
    if (cur.m_60734_() == Blocks.f_50354_)
      return; // don't override packed ice
    FrostTile ft = new FrostTile();
    ft.pos = pos.m_7949_();
    ft.prev = cur;
    ft.meltAt = level.m_46467_() + meltTicks;
    level.m_46597_(pos, Blocks.f_50354_.m_49966_());
    q.add(ft); // push to tail; oldest at head
  }

  /**
   * One Frostwake boss bar per player, created lazily by getFwDashBar.
   */
  private static final Map<UUID, ServerBossEvent> FW_DASH_BAR =
      new HashMap<>();

  /**
   * The first call creates the bar, adds the player and hides it; later calls return that same
   * bar.
   */
  private static ServerBossEvent getFwDashBar(ServerPlayer sp) {
    return FW_DASH_BAR.computeIfAbsent(
        sp.m_20148_(),
        u -> {
          var bar =
              new ServerBossEvent(
                  Component.m_237113_("Frostwake Dash"),
                  BossEvent.BossBarColor.BLUE,
                  BossEvent.BossBarOverlay.NOTCHED_10);
          bar.m_6543_(sp);
          bar.m_8321_(false);
          return bar;
        });
  }

  /**
   * Removes the player from the bar and hides it; nothing happens when no bar exists.
   */
  private static void removeFwDashBar(ServerPlayer sp) {
    var b = FW_DASH_BAR.remove(sp.m_20148_());
    if (b != null) {
      b.m_7706_();
      b.m_8321_(false);
    }
  }

  // Build a smooth fixed-step path but DROP samples from the END (not the start)
  private static ArrayDeque<PathSample> fwBuildPathSamples(Vec3 from, Vec3 to) {
    // Samples the segment at max(2, ceil(L / 0.6)) even steps, both ends included, then drops
    // three from the end. Example: 14 blocks gives 24 steps and 25 samples, of which 22 are kept,
    // the last at 12.25 blocks. A purely vertical or tiny move gives an empty deque.
    ArrayDeque<PathSample> out = new ArrayDeque<>();
    Vec3 d = to.m_82546_(from);
    double L = d.m_82553_();
    if (L < 0.05) return out;
    // Horizontal forward dir (for sidecutting)
    Vec3 fwd = new Vec3(d.f_82479_, 0.0, d.f_82481_);
    double fLen = Math.sqrt(fwd.f_82479_ * fwd.f_82479_ + fwd.f_82481_ * fwd.f_82481_);
    if (fLen < 1e-6) return out;
    fwd = new Vec3(fwd.f_82479_ / fLen, 0.0, fwd.f_82481_ / fLen);
    int steps = Math.max(2, (int) Math.ceil(L / FW_SEG_STEP));
    for (int i = 0; i <= steps; i++) {
      double t = i / (double) steps;
      Vec3 p = from.m_82549_(d.m_82490_(t));
      var s = new PathSample();
      s.x = p.f_82479_;
      s.y = p.f_82480_;
      s.z = p.f_82481_;
      s.fx = fwd.f_82479_;
      s.fz = fwd.f_82481_;
      out.addLast(s);
      if (out.size() >= FW_SAMPLE_MAX) break;
    }
    // Chop off the END by distance instead of fixed count
    int tailCount = (int) Math.ceil(FW_TAIL_SKIP_METERS / FW_SEG_STEP);
    while (tailCount-- > 0 && !out.isEmpty()) out.pollLast();
    return out;
  }

  /**
   * Restores every tile whose meltAt has arrived, wherever it sits in the queue, and drops it from
   * the index as well. The previous state is put back only if the block is still packed ice, so a
   * block changed since then stays as it is.
   */
  private static void tickFrostMelt(ServerLevel level, ServerPlayer sp, long now) {
    var q = FW_MELT_Q.get(sp.m_20148_());
    var idx = FW_MELT_IDX.get(sp.m_20148_());
    if (q == null || q.isEmpty()) return;
    var it = q.iterator();
    while (it.hasNext()) {
      var ft = it.next();
      if (ft.meltAt > now) continue;
      it.remove();
      if (idx != null) idx.remove(ft.pos);
      if (level.m_8055_(ft.pos).m_60734_() == Blocks.f_50354_) {
        level.m_46597_(ft.pos, ft.prev);
        level
            .m_6263_(
                null, ft.pos.m_123341_() + 0.5, ft.pos.m_123342_() + 0.5, ft.pos.m_123343_() + 0.5,
                SoundEvents.f_144200_, SoundSource.BLOCKS, 0.25f, 1.35f);
      }
    }
    // The queue map entry goes once the queue is empty, and the index entry only when it is empty
    // too.
    if (q.isEmpty()) {
      FW_MELT_Q.remove(sp.m_20148_());
      if (idx != null && idx.isEmpty()) FW_MELT_IDX.remove(sp.m_20148_());
    }
  }

  /**
   * Ground that may become packed ice: not air, no block entity, neither of the two excluded
   * blocks, a non-negative m_60800_ value, and both shape checks passing.
   */
  private static boolean canSoftReplace(ServerLevel level, BlockPos pos) {
    BlockState st = level.m_8055_(pos);
    if (st.m_60795_()) return false;
    if (level.m_7702_(pos) != null) return false;
    net.minecraft.world.level.block.Block bl = st.m_60734_();
    if (bl == Blocks.f_50752_
        || bl == Blocks.f_50080_) return false;
    if (st.m_60800_(level, pos) < 0.0f) return false;
    if (!st.m_60815_()) return false;
    if (!st.m_60804_(level, pos)) return false;
    return true;
  }

  // ===========================================================================
  // Dash command (Frostwake)
  // ===========================================================================
  public static void handleFrostwakeDash(ServerPlayer sp) {
    // Checks ownership, the combat lock and the FW_DASH cooldown, then moves the player up to 14
    // blocks along the horizontal look, stopping 0.35 short of any wall found by a ray 1 block
    // above the feet. When no nearby spot is free the player stays put, yet the effects, path and
    // cooldown still follow.
    if (!has(sp, MovementIds.FROSTWAKE)) return;
    if (combatLocked(sp)) { sp.m_5661_(Component.m_237113_("Movement sealed: combat"), true); return; }
    if (!cdReady(sp, "FW_DASH")) return;

    ServerLevel level = (ServerLevel) sp.m_9236_();
    Vec3 from = sp.m_20182_();
    Vec3 look = sp.m_20154_().m_82541_();

    // Horizontal forward
    Vec3 horiz = new Vec3(look.f_82479_, 0, look.f_82481_);
    double hl = Math.sqrt(horiz.f_82479_ * horiz.f_82479_ + horiz.f_82481_ * horiz.f_82481_);
    // Looking straight up or down gives no horizontal direction, so the dash falls back to +z.
    horiz = (hl < 1e-6) ? new Vec3(0, 0, 1) : new Vec3(horiz.f_82479_ / hl, 0, horiz.f_82481_ / hl);

    // Reach with wall clamp
    Vec3 to = from.m_82549_(horiz.m_82490_(FW_DASH_DIST));
    BlockHitResult clip =
        level.m_45547_(
            new ClipContext(
                from.m_82520_(0, 1.0, 0),
                to.m_82520_(0, 1.0, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                sp));
    Vec3 dest =
        (clip.m_6662_() == HitResult.Type.BLOCK)
            ? clip.m_82450_().m_82546_(horiz.m_82490_(FW_STOP_BEFORE_BLOCK))
            : to;

    Vec3 safe = findSafeTeleport(level, sp, dest);
    if (safe == null) safe = from;

    // Move player
    sp.f_8906_.m_9774_(
        safe.f_82479_, safe.f_82480_, safe.f_82481_, sp.m_146908_(), sp.m_146909_());
    // Horizontal velocity is cleared and vertical velocity is kept.
    sp.m_20334_(0, sp.m_20184_().f_82480_, 0);
    sp.m_183634_();
    sp.f_19864_ = true;

    // Burst FX
    bigIceBurst(level, from, 0.70, 28);
    skateTrailFX(level, sp, level.m_46467_());

    // Combined snow FX
    snowTrailAlong(level, from, safe); // big trail (particles)
    level.m_6263_(
        null, from.f_82479_, from.f_82480_, from.f_82481_, SoundEvents.f_12474_,
        SoundSource.PLAYERS, 0.7f, 1.20f);
    level.m_6263_(
        null, safe.f_82479_, safe.f_82480_, safe.f_82481_, SoundEvents.f_12482_,
        SoundSource.PLAYERS, 0.65f, 1.00f);
    playSnowWhooshLine(level, from, safe);

    // build path samples for continuous paint
    var samples = fwBuildPathSamples(from, safe);
    // Replaces any path still being painted from an earlier dash; onPlayerTick paints it over the
    // following ticks, e.g. 22 samples at up to 6 per tick take at least four ticks.
    FW_PATH_SAMPLES.put(sp.m_20148_(), samples);

    // Cooldown
    cdStart(sp, "FW_DASH", FW_DASH_CD_T);
    // The 300-tick cooldown is started and sent to the client together.
    MovementNetwork.sendCooldown(sp, "FW_DASH", FW_DASH_CD_T);
  }
}
