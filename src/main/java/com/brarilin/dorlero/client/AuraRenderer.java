/*
 * Reads an aura description from the "aura" compound under the "cwe" tag of an entity's held item
 * and turns it into client particles, a floating ghost item, or a ring of camera-facing glow
 * quads. emitFor is the shared core: onClientTick calls it without a render event for the local
 * player in first person, and onRenderLivingPost calls it with the living render event for each
 * rendered entity. Every caller draws from one particle budget that refills when the level's game
 * time changes, and per-entity orbit phases and pulse countdowns live in static maps keyed by
 * entity id. In first person the glow cannot be drawn inside emitFor, so its parameters are stored
 * in static fields and drawn later by onLevelStage at the after-particles stage. Pulse rings are
 * queued through enqueuePulse, which the fall and attack hooks call.
 */
package com.brarilin.dorlero.client;

import com.brarilin.dorlero.aura.AuraConfig;
import com.brarilin.dorlero.client.aura.ClientAuraParticles;
import com.brarilin.dorlero.client.aura.ClientAuraState;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Spawns configurable client-side particle auras from CWE weapon NBT.
 * Modes: constant or breathing; styles include classic, helix, orbit, rain,
 * ground_halo, dual_orbit, pulse_ring and several arm/weapon anchored variants.
 *
 * For model-aware "ghost" items in hand, add to CWE NBT:
 * cwe.aura {
 *   style:"arm_orbit", particle:"minecraft:end_rod", mode:"breath",
 *   radius:0.40, count:2, period:2, chance:0.85, speed:1.0, jitter:0.02,
 *   ghost_item:"minecraft:netherite_sword", ghost_scale:0.7
 * }
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AuraRenderer {
  /**
   * Holds only static handlers and helpers; the private constructor keeps it from being
   * instantiated.
   */
  private AuraRenderer() {}

  // -------- Global budget per client tick --------
  private static long lastGameTime = -1L;
  /**
   * Particles still allowed in the current game tick, shared by all entities and all frames of
   * that tick; lastGameTime starts at -1, so the very first emitFor call always refills it.
   */
  private static int remainingBudget = 70;
  /**
   * Refill value for remainingBudget; the style loops stop spawning once the budget reaches zero.
   */
  private static final int MAX_PARTICLES_PER_TICK = 70;

  // Precomputed angle step for golden-angle distribution
  private static final double GOLDEN_ANGLE = 2.399963229728653; // ~137.5 degrees

  // Stable per-entity phases and pulse timers
  private static final HashMap<Integer, Double> PHASE = new HashMap<>();
  /**
   * Remaining pulse count per entity id; emitFor reads and decrements it only on calls that pass
   * every throttle, so a pulse lasts that many emitting calls rather than game ticks.
   */
  private static final HashMap<Integer, Integer> PULSE_TTL = new HashMap<>();

  /** Call this from gameplay/effect code to trigger a short ground pulse. */
  public static void enqueuePulse(int entityId, int ttlTicks) {
    // Keeps the larger of the pending and new counts, so an attack pulse of 6 arriving while a
    // fall pulse has 8 left does not cut it short; emitFor divides the count by 10, so 10 starts
    // the ring at the base radius.
    int cur = PULSE_TTL.getOrDefault(entityId, 0);
    PULSE_TTL.put(entityId, Math.max(cur, ttlTicks));
  }

  /** World-space anchor position. */
  private static final class HandPos { 
    /**
     * Immutable world-space point returned by the anchor helpers and, in first person, kept in
     * FP_BOUND_POS until onLevelStage draws the glow.
     */
    final double x, y, z; 
    HandPos(double x,double y,double z){ this.x=x; this.y=y; this.z=z; } 
  }

  // --- aura pulse hooks ---
  @Mod.EventBusSubscriber(modid = "dorlero", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
  public static class AuraPulses {
    /**
     * Fall and attack both queue a ground pulse ring for the entity involved: 10 for a fall, 6 for
     * an attack.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent e){
      // Queues only when the entity's level has its f_46443_ flag set; otherwise the event is
      // ignored.
      if(!e.getEntity().m_9236_().f_46443_) return;
      enqueuePulse(e.getEntity().m_19879_(), 10);
    }
    @SubscribeEvent
    public static void onHit(AttackEntityEvent e){
      // A count of 6 gives prog 0.6 on the first emitting call, so the attack ring starts at 1.6
      // times the base radius instead of growing from 1.0.
      if(!e.getEntity().m_9236_().f_46443_) return;
      enqueuePulse(e.getEntity().m_19879_(), 6);
    }
  }

  /** Emits the local player's aura each tick while in first person. */
  @SubscribeEvent
  public static void onClientTick(TickEvent.ClientTickEvent e) {
    // Only the END phase is used, so the first-person path runs once per client tick rather than
    // twice.
    if (e.phase != TickEvent.Phase.END) return;
    Minecraft mc = Minecraft.m_91087_();
    // Without a level or local player there is nothing to anchor to; returning here also leaves
    // FP_BOUND_ACTIVE as it was.
    if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;
    // The first-person glow lasts until its next emission is due, and stops when that one is not made.
    if (mc.f_91073_.m_46467_() >= FP_BOUND_UNTIL) FP_BOUND_ACTIVE = false;
    // Placed after the glow expiry check, so leaving first person still clears the stored glow on
    // the following tick.
    if (!mc.f_91066_.m_92176_().m_90612_()) return; // only in first person
  
    // With auras turned off neither path emits, and a stored first-person glow ends through the
    // expiry check above.
    if (!ClientAuraState.isEnabled()) return;

    // A null render event marks the first-person path: emitFor then skips the ghost item and hands
    // any weapon_bound_glow to the static FP_ fields.
    emitFor(mc.f_91074_, mc.m_91296_(), null);
  }

  /**
   * Fires after each living entity is drawn, so it can run several times per game tick; the
   * cadence check in emitFor uses game time, so every frame of a passing tick emits, and only the
   * shared budget caps the total. The event is passed on so the ghost item and glow draw into its
   * pose stack and buffers.
   */
  @SubscribeEvent
  public static void onRenderLivingPost(RenderLivingEvent.Post<?,?> e) {
    if (!ClientAuraState.isEnabled()) return;
    emitFor(e.getEntity(), Minecraft.m_91087_().m_91296_(), e);
  }


  // --- world-space weapon glow fallback (draws after particles) ---
  private static boolean FP_BOUND_ACTIVE = false;
  /**
   * The FP_BOUND_* fields hold the last first-person weapon_bound_glow parameters written by
   * emitFor; their initial values match what emitFor writes, and FP_BOUND_POS stays null until the
   * first write, which onLevelStage checks.
   */
  private static HandPos FP_BOUND_POS = null;
  private static float FP_BOUND_RADIUS = 0.22f;
  private static int FP_BOUND_ARGB = 0x88FFFFFF;
  private static int FP_BOUND_BEADS = 8;
  private static float FP_BOUND_SIZE = 0.06f;
  private static float FP_SPEED = 1.0f;
  /**
   * Game time until which the stored glow is kept; emitFor sets it one tick past the emission.
   */
  private static long FP_BOUND_UNTIL = 0L;
  /**
   * Draws the stored first-person glow with the same time formula as emitFor, so the beads keep
   * their angle between emissions. At speed 1 the ring advances 0.12 rad per tick, a full turn in
   * about 52 ticks.
   */
  @SubscribeEvent
  public static void onLevelStage(net.minecraftforge.client.event.RenderLevelStageEvent e){
    if(!FP_BOUND_ACTIVE) return;
    if(e.getStage()!=net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
    var mc = Minecraft.m_91087_();
    if(mc.f_91073_==null||FP_BOUND_POS==null) return;
    float t = (mc.f_91073_.m_46467_() + e.getPartialTick()) * 0.12f * FP_SPEED;
    var ps = e.getPoseStack();
    // Draws into the client's shared buffer source; drawBillboard offsets each bead from the
    // camera position itself.
    var buf = mc.m_91269_().m_110104_();
    drawWeaponBoundGlow(ps, buf, FP_BOUND_POS.x, FP_BOUND_POS.y, FP_BOUND_POS.z, FP_BOUND_RADIUS, FP_BOUND_BEADS, FP_BOUND_SIZE, FP_BOUND_ARGB, t);
  }

  /** Emit particles (and optional ghost item / glow) for an entity's held CWE weapon. */
  
  private static void emitFor(LivingEntity entity, float ptick, RenderLivingEvent.Post<?,?> ctx) {
    // An empty held stack, a stack without a tag, or a tag lacking the cwe compound or its aura
    // entry ends the call before any state changes.
    ItemStack stack = entity.m_21205_();
    if (stack.m_41619_()) return;
    CompoundTag tag = stack.m_41783_();
    if (tag == null || !tag.m_128441_("cwe")) return;

    CompoundTag root = tag.m_128469_("cwe");
    if (!root.m_128441_("aura")) return;

    // AuraConfig is built from the whole cwe compound, while the particle options below come from
    // the aura compound alone; a missing or empty particle id stops here.
    AuraConfig cfg = AuraConfig.from(root);
    if (cfg.particle == null || cfg.particle.isEmpty()) return;

    Minecraft mc = Minecraft.m_91087_();
    ClientLevel level = mc.f_91073_;
    if (level == null) return;

    // Global budget reset per game time
    long gt = level.m_46467_();
    // Both entry points read level game time, so the first call in a new tick refills the budget
    // whichever path or entity it comes from.
    if (gt != lastGameTime) { lastGameTime = gt; remainingBudget = MAX_PARTICLES_PER_TICK; }
    // The throttles below hold back the particles only; the ghost item and the glow are drawn on every call.
    boolean throttled = remainingBudget <= 0;

    // Per-entity cadence, offset by entity id
    int cadence = Math.max(1, cfg.period);
    long now = level.m_46467_();
    // Spreads entities over the period: with period 2 at game time 100, id 7 gives 107 % 2 = 1 and
    // is throttled, id 8 gives 0 and emits; a period of 0 or less acts as 1, emitting every tick.
    throttled |= ((now + entity.m_19879_()) % cadence) != 0;

    // Build particle options
    CompoundTag aura = root.m_128469_("aura");
    ParticleOptions options = ClientAuraParticles.buildOptions(aura);
    // A null result also skips the ghost item and glow, since this return comes before them.
    if (options == null) return;

    // Anchors
    double cx = Mth.m_14139_(ptick, entity.f_19790_, entity.m_20185_());
    double cy = Mth.m_14139_(ptick, entity.f_19791_, entity.m_20186_());
    double cz = Mth.m_14139_(ptick, entity.f_19792_, entity.m_20189_());
    // Height is floored at 1.7, so small entities still get player-sized anchors; for height 1.8,
    // chestY is feet + 1.116 and topY is feet + 2.7.
    double height = Math.max(1.7, entity.m_20206_());
    double feetY  = cy;
    double chestY = feetY + height * 0.62D;
    double topY   = feetY + height + 0.9D; // small headroom for helix
    
    // --- distance LOD ---
    int baseCount = Math.max(1, Math.min(cfg.count, 3)); // hard cap 3
    double camX = mc.f_91063_.m_109153_().m_90583_().m_7096_();
    double camY = mc.f_91063_.m_109153_().m_90583_().m_7098_();
    double camZ = mc.f_91063_.m_109153_().m_90583_().m_7094_();
    double dx = cx - camX, dy = chestY - camY, dz = cz - camZ;
    // The distance is kept squared, so the thresholds below are squared metres: 9 for 3 m, 64 for
    // 8 m, 196 for 14 m.
    double dist2 = dx*dx + dy*dy + dz*dz;
    // thresholds: <3m: x1, <8m: 0.6, <14m: 0.35, >=14m: 0.18
    double lod = (dist2 < 9.0) ? 1.0 : (dist2 < 64.0) ? 0.6 : (dist2 < 196.0) ? 0.35 : 0.18;
    // Any mode other than "constant", including a missing one, counts as breathing.
    boolean breathing = !"constant".equalsIgnoreCase(cfg.mode);
    double modeBias = breathing ? 1.0 : 0.7;
    // Example: count 3 at 5 m gives floor(3 × 0.6 × 1.0) = 1; at 2 m breathing gives 3 and
    // constant floor(2.1) = 2; the max keeps one even when the product floors to 0.
    int toSpawn = (int)Math.max(1, Math.floor(baseCount * lod * modeBias));
    // Styles with fixed minimums may still ask for more than toSpawn; their own loop checks on
    // remainingBudget stop them.
    if (toSpawn > remainingBudget) { toSpawn = remainingBudget; if(toSpawn<=0) throttled = true; }

    // Cloud geometry
    double baseR = Mth.m_14008_(cfg.radius, 0.35D, 2.3D);
    double jitter = Mth.m_14008_(cfg.jitter, 0.0D, 0.12D);
    // The breathing factor swings between 0.87 and 1.03 with the tick count, offset by id × 9 so
    // neighbouring entities do not breathe in step.
    double pulse = breathing ? 0.95D + 0.08D*Math.sin((entity.f_19797_+(entity.m_19879_()*9))*0.055D) : 1.0D;
    double radius = baseR * pulse;

    // Drift following the entity's motion
    Vec3 vel = entity.m_20184_();
    // ground_halo and classic add these to their particle velocities; weapon_orbit and arm_orbit
    // overwrite them with the full velocity.
    double vxPlayer = vel.f_82479_ * 0.20D, vzPlayer = vel.f_82481_ * 0.20D;

    // probability gate (global)
    throttled = throttled || (cfg.chance < 1.0D && level.f_46441_.m_188500_() > cfg.chance);

    // --- Ghost item on every call ---
    if (ctx != null) {
      CompoundTag auraTag = root.m_128469_("aura");
      if (auraTag.m_128441_("ghost_item")) {
        String ghostId = auraTag.m_128461_("ghost_item");
        float scale = auraTag.m_128441_("ghost_scale") ? auraTag.m_128457_("ghost_scale") : 0.70f;
        // choose right/left based on entity.mainArm
        boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
        // Weapon anchor is 0.62 further forward and 0.02 higher than the base hand point; every
        // weapon style and the glow use the same offsets, so they line up.
        HandPos wp = computeWeaponPos(entity, mainIsRight, ptick, 0.62D, 0.02D, 0.0D);
        // Spin is in degrees, e.g. tick count 100 at speed 1 gives 350.
        float spin = (entity.f_19797_ % 360) * (3.5f * (float) cfg.speed);
        renderGhostItem(ctx, entity, wp.x, wp.y, wp.z, ghostId, scale, spin);
      }
    }
    // Base style
    String style = (cfg.style != null && !cfg.style.isEmpty()) ? cfg.style.toLowerCase() : "ground_halo";

    // This branch returns before the throttle check, the pulse rings and the style switch, so it
    // never spawns particles.
    if ("weapon_bound_glow".equals(style)) {
      // Semi-transparent beads orbiting the weapon, tinted by the dust color if set
      int argb = 0x88FFFFFF;
      // All three dust channels must be present to tint. Example: dust 1.0, 0.5, 0.0 gives 255,
      // 127, 0 and argb 0x88FF7F00; alpha stays 0x88.
      if (aura.m_128441_("dust_r") && aura.m_128441_("dust_g") && aura.m_128441_("dust_b")) {
        float r = Mth.m_14036_(aura.m_128457_("dust_r"), 0f, 1f);
        float g = Mth.m_14036_(aura.m_128457_("dust_g"), 0f, 1f);
        float b = Mth.m_14036_(aura.m_128457_("dust_b"), 0f, 1f);
        int ri=(int)(r*255f)&0xFF, gi=(int)(g*255f)&0xFF, bi=(int)(b*255f)&0xFF;
        argb = (0x88 << 24) | (ri<<16) | (gi<<8) | bi;
      }
      boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
      HandPos wp = computeWeaponPos(entity, mainIsRight, ptick, 0.62D, 0.02D, 0.0D);
      float orbitR  = 0.22f;
      int   beads   = 8;
      float beadSize= 0.06f;
      // Same time formula as onLevelStage, so first-person and third-person glows turn at the same
      // rate.
      float t = (level.m_46467_() + ptick) * 0.12f * (float)cfg.speed;

      if (ctx != null) {
        // The living render's pose stack already sits at the entity, and drawBillboard offsets from
        // the camera, so the stack is first moved back to the camera.
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        // The push here and the pop after drawing confine the camera offset to the glow, leaving
        // the living render's stack as it was.
        ctx.getPoseStack().m_85836_();
        ctx.getPoseStack().m_85837_(cam.f_82479_ - entity.m_20185_(), cam.f_82480_ - entity.m_20186_(), cam.f_82481_ - entity.m_20189_());
        drawWeaponBoundGlow(ctx.getPoseStack(), ctx.getMultiBufferSource(), wp.x, wp.y, wp.z, orbitR, beads, beadSize, argb, t);
        ctx.getPoseStack().m_85849_();
      } else {
        // The first-person path only stores parameters for onLevelStage; now + 1 keeps them for
        // one tick unless this branch runs again.
        FP_BOUND_ACTIVE=true; FP_BOUND_POS=wp; FP_BOUND_RADIUS=orbitR; FP_BOUND_BEADS=beads; FP_BOUND_SIZE=beadSize; FP_BOUND_ARGB=argb; FP_SPEED=(float)cfg.speed;
        FP_BOUND_UNTIL = now + 1;
      }
      return;
    } else {
      // Any other style in first person switches the stored glow off at once, without waiting for
      // the expiry.
      if (ctx == null) FP_BOUND_ACTIVE=false;
    }
    // Everything below spawns particles; a throttled call also leaves PHASE and PULSE_TTL
    // unchanged.
    if (throttled) return;

    // Pulse bursts (stable)
    Integer ttl = PULSE_TTL.get(entity.m_19879_());
    if (ttl != null && ttl > 0) {
      // The ring grows as the count falls: ttl 10 gives prog 1.0 and radius baseR, ttl 1 gives
      // prog 0.1 and 2.35 × baseR. Its 8 particles, 45° apart and spun by tick count, come from
      // the budget on top of the style's own.
      double prog = (double) ttl / 10.0D;
      double r = baseR * (1.0D + 1.5D * (1.0D - prog));
      double ang = entity.f_19797_ * 0.3D;
      for (int i = 0; i < 8 && remainingBudget > 0; i++) {
        double a = ang + i * (Math.PI / 4.0D);
        double ox = Math.cos(a) * r, oz = Math.sin(a) * r;
        level.m_7106_(options, cx + ox, feetY + 0.05D, cz + oz, Math.cos(a) * 0.02D, 0.010D, Math.sin(a) * 0.02D);
        remainingBudget--;
      }
      // Decremented after drawing, so a count of 10 draws on ten emitting calls before reaching 0.
      PULSE_TTL.put(entity.m_19879_(), ttl - 1);
    }

    switch (style) {
      case "ground_halo": {
        // PHASE is shared by every phase-based style for this entity id, so changing style
        // continues the same rotation; each emitting call adds 0.045 × speed breathing or 0.028 ×
        // speed constant.
        double phase = PHASE.getOrDefault(entity.m_19879_(), 0D);
        double speed = (breathing ? 0.045D : 0.028D) * cfg.speed;
        phase += speed; PHASE.put(entity.m_19879_(), phase);

        int perEmit = Math.min(toSpawn, 2);
        double tangential = (breathing ? 0.012D : 0.008D) * cfg.speed;

        for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
          double ang = phase + i * GOLDEN_ANGLE;
          // The first particle always lands on the ground ring; the others go to the ground 70% of
          // the time and otherwise to a ring just under topY.
          boolean ground = (i == 0) || level.f_46441_.m_188500_() < 0.7D;
          double r = radius * (ground ? (0.90D + 0.06D * Math.sin(phase * 0.6D + i))
                                      : (0.92D + 0.05D * Math.cos(phase * 0.5D + i * 0.7D)));
          double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
          double y = ground ? (feetY + 0.05D + level.f_46441_.m_188500_() * 0.05D)
                            : (topY - 0.15D + Math.sin(phase * 0.8D + i) * 0.05D);
          // (tx, tz) is the tangent to the circle at ang, so tangential speed drifts particles
          // around the halo rather than outward.
          double tx = -Math.sin(ang), tz = Math.cos(ang);
          double vx = tx * tangential + vxPlayer, vy = ground ? 0.004D : 0.010D, vz = tz * tangential + vzPlayer;
          // Offsets span ±jitter × 0.5 horizontally and ±jitter × 0.3 vertically; at jitter 0.12
          // that is ±0.06 and ±0.036.
          double jx = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.5D;
          double jy = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.3D;
          double jz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.5D;
          level.m_7106_(options, cx + ox + jx, y + jy, cz + oz + jz, vx, vy, vz);
          remainingBudget--;
        }
        break;
      }
// Small ring around the weapon anchor with radius clamped to 0.08..0.28; particles only rise, at
// 0.006 breathing or 0.004 constant, so the ring shape comes from the advancing phase.
case "weapon_orbit": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos wp = computeWeaponPos(entity, mainIsRight, ptick, 0.62D, 0.02D, 0.0D);
  double rBase = Math.max(0.08D, Math.min(radius, 0.28D)); // small ring near the "blade"
  double phase = PHASE.getOrDefault(entity.m_19879_(), 0D);
  double speed = (breathing ? 0.045D : 0.028D) * cfg.speed;
  phase += speed; PHASE.put(entity.m_19879_(), phase);
  int perEmit = Math.min(Math.max(1, toSpawn), 3);
  double tangential = (breathing ? 0.012D : 0.008D) * cfg.speed;
  vxPlayer = vel.f_82479_;
  vzPlayer = vel.f_82481_;
  for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
    double ang = phase + i * GOLDEN_ANGLE;
    double ox = Math.cos(ang) * rBase, oz = Math.sin(ang) * rBase;
    double tx = -Math.sin(ang);
    double tz = Math.cos(ang);
    double vx = 0;
    double vy = (breathing ? 0.006D : 0.004D);
    double vz = 0;
    level.m_7106_(options, wp.x + ox, wp.y, wp.z + oz, vx, vy, vz);
    remainingBudget--;
  }
  break;
}
// Column of 4 to 10 particles that follow the entity's full horizontal velocity; toSpawn 1 gives 4
// points at yOff -0.05, 0.03, 0.11, 0.19.
case "arm_glow": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.10D, Math.min(radius, 0.40D)); // keep within 1 block
  int n = Math.min(Math.max(4, toSpawn * 2), 10);
  double vxFollow = vel.f_82479_;
  double vzFollow = vel.f_82481_;
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double t = (double)i / Math.max(1, n - 1); // 0..1 along arm length
    double yOff = -0.05D + t * 0.24D;          // shoulder->wrist vertical band
    // small cross-sectional noise
    double ox = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * rBase * 0.25D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * rBase * 0.25D;
    // gentle jitter to feel sculpted
    double jx = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.3D;
    double jy = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.3D;
    double jz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.3D;
    double vx = vxFollow, vy = 0.003D, vz = vzFollow;
    level.m_7106_(options, hp.x + ox + jx, hp.y + yOff + jy, hp.z + oz + jz, vx, vy, vz);
    remainingBudget--;
  }
  break;
}
// Two rings at yOff -0.02 and 0.14 of 3 to 6 evenly spaced points each; toSpawn 1 gives 3 per ring
// at 120°, 6 particles in all, carrying the entity's velocity.
case "arm_rings_static": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.12D, Math.min(radius, 0.38D));
  int perRing = Math.min(Math.max(3, toSpawn), 6);
  for (int ring = 0; ring < 2; ring++) {
    double yOff = (ring==0)? -0.02D : 0.14D;
    for (int i = 0; i < perRing && remainingBudget > 0; i++) {
      double a = i * ((2.0 * Math.PI) / perRing);
      double ox = Math.cos(a) * rBase, oz = Math.sin(a) * rBase;
      level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, entity.m_20184_().f_82479_, 0.002D, entity.m_20184_().f_82481_);
      remainingBudget--;
    }
  }
  break;
}
// 4 to 12 points spread evenly from -0.06 to +0.22 with ±0.25 × rBase horizontal scatter; n is at
// least 4, so n - 1 never divides by zero.
case "arm_ribbon_static": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.10D, Math.min(radius, 0.30D));
  int n = Math.min(Math.max(4, toSpawn * 2), 12);
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double t = i / (double)(n-1);
    double yOff = -0.06D + t * 0.28D;
    double ox = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * rBase * 0.25D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * rBase * 0.25D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, vel.f_82479_, 0.002D, vel.f_82481_);
    remainingBudget--;
  }
  break;
}
// 3 to 8 sparks within ±0.07 horizontally and -0.02..0.16 vertically, rising at 0.006 plus entity
// velocity; the radius setting does not affect this style.
case "arm_sparks_static": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  int n = Math.min(Math.max(3, toSpawn * 2), 8);
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double ox = (level.f_46441_.m_188500_() - 0.5D) * 0.14D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * 0.14D;
    double yOff = -0.02D + level.f_46441_.m_188500_() * 0.18D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, vel.f_82479_, 0.006D, vel.f_82481_);
    remainingBudget--;
  }
  break;
}
// 2 to 8 particles in a box around the weapon anchor, ±spread horizontally and ±0.6 × spread
// vertically, with spread clamped to 0.04..0.20.
case "weapon_static": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos wp = computeWeaponPos(entity, mainIsRight, ptick, 0.62D, 0.02D, 0.0D);
  int n = Math.min(Math.max(2, toSpawn * 2), 8);
  double spread = Math.max(0.04D, Math.min(radius, 0.20D));
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double ox = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * spread;
    double oy = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * spread * 0.6D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * spread;
    level.m_7106_(options, wp.x + ox, wp.y + oy, wp.z + oz, 0, 0.002D, 0);
    remainingBudget--;
  }
  break;
}
// 2 to 5 particles placed exactly at the weapon anchor, rising at 0.004 × speed.
case "weapon_comet": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos wp = computeWeaponPos(entity, mainIsRight, ptick, 0.62D, 0.02D, 0.0D);
  int n = Math.min(Math.max(2, toSpawn), 5);
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double ang = entity.f_19797_ * 0.12D + i * GOLDEN_ANGLE;
    double cx2 = Math.cos(ang), cz2 = Math.sin(ang);
    double vx = 0;
    double vy = 0.004D * cfg.speed;
    double vz = 0;
    level.m_7106_(options, wp.x, wp.y, wp.z, vx, vy, vz);
    remainingBudget--;
  }
  break;
}
// Ring level with the hand anchor, radius clamped to 0.12..0.55 and wobbling ±6% with the phase;
// particles only rise at 0.006.
case "arm_orbit": {
  // orbit around the main arm
  double phase = PHASE.getOrDefault(entity.m_19879_(), 0D);
  double speed = (breathing ? 0.045D : 0.028D) * cfg.speed;
  phase += speed; PHASE.put(entity.m_19879_(), phase);
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.12D, Math.min(radius, 0.55D));
  double tangential = (breathing ? 0.012D : 0.008D) * cfg.speed;
  int perEmit = Math.min(Math.max(1, toSpawn), 3);
  vxPlayer = vel.f_82479_; // snappier follow
  vzPlayer = vel.f_82481_;
  for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
    double ang = phase + i * GOLDEN_ANGLE;
    double r = rBase * (0.92D + 0.06D * Math.sin(phase * 0.6D + i));
    double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
    double vx = 0, vy = 0.006D, vz = 0;
    level.m_7106_(options, hp.x + ox, hp.y, hp.z + oz, vx, vy, vz);
    remainingBudget--;
  }
  break;
}
// Same two-ring layout as arm_rings_static but with radius 0.14..0.42 and no velocity beyond a
// 0.002 rise.
case "arm_rings": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.14D, Math.min(radius, 0.42D));
  int ringCount = 2;            // two bands: wrist & mid-arm
  int perRing = Math.min(Math.max(3, toSpawn), 6);
  for (int ring = 0; ring < ringCount; ring++) {
    double yOff = (ring==0)? -0.02D : 0.14D;
    for (int i = 0; i < perRing && remainingBudget > 0; i++) {
      double a = i * ((2.0 * Math.PI) / perRing);
      double ox = Math.cos(a) * rBase, oz = Math.sin(a) * rBase;
      level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, 0, 0.002D, 0);
      remainingBudget--;
    }
  }
  break;
}
// 2 to 6 sparks within ±0.08 horizontally, rising at 0.010 without following the entity.
case "arm_sparks": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  int n = Math.min(Math.max(2, toSpawn), 6);
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double ox = (level.f_46441_.m_188500_() - 0.5D) * 0.16D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * 0.16D;
    double yOff = -0.02D + level.f_46441_.m_188500_() * 0.18D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, 0, 0.010D, 0);
    remainingBudget--;
  }
  break;
}
// 3 to 10 points; scatter is ±0.125 × rBase, half that of arm_ribbon_static, because the random
// offset is not doubled.
case "arm_ribbon": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.10D, Math.min(radius, 0.35D));
  int n = Math.min(Math.max(3, toSpawn * 2), 10);
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double t = i / (double)(n-1);
    double yOff = -0.06D + t * 0.28D;
    double ox = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.25D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.25D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, 0, 0.002D, 0);
    remainingBudget--;
  }
  break;
}
// The clamped 0.10..0.40 radius is scaled between 0.7 and 1.0 as t advances, and id × 11 offsets
// the phase; 3 to 6 evenly spaced points sit just below the anchor.
case "arm_pulse": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double t = (entity.f_19797_ + (entity.m_19879_()*11)) * 0.08D * cfg.speed;
  double r = Math.max(0.10, Math.min(radius, 0.40)) * (0.7D + 0.3D * (0.5D*(1.0D + Math.sin(t))));
  int n = Math.min(6, Math.max(3, toSpawn * 2));
  for (int i = 0; i < n && remainingBudget > 0; i++) {
    double a = t + i * (Math.PI*2/n);
    double nx = Math.cos(a), nz = Math.sin(a);
    level.m_7106_(options, hp.x + nx * r, hp.y - 0.01D, hp.z + nz * r, 0, 0.004D, 0);
    remainingBudget--;
  }
  break;
}
// perEmit is at least 2, so perEmit - 1 is never zero; points run from -0.04 to +0.18, e.g. 3
// points at -0.04, 0.07, 0.18.
case "arm_band": {
  boolean mainIsRight = entity.m_5737_() == HumanoidArm.RIGHT;
  HandPos hp = computeHandPos(entity, mainIsRight, ptick);
  double rBase = Math.max(0.12D, Math.min(radius, 0.45D));
  int perEmit = Math.min(Math.max(2, toSpawn), 6);
  for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
    double yOff = -0.04D + (i / (double)(perEmit-1)) * 0.22D;
    double ox = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.35D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.35D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, 0, 0.003D, 0);
    remainingBudget--;
  }
  break;
}
// yOff divides by perEmit, so the top point stays below +0.20: 5 points sit at -0.05, 0, 0.05,
// 0.10, 0.15 and a single point at -0.05.
case "arm_static": {
  HandPos hp = computeHandPos(entity, entity.m_5737_() == HumanoidArm.RIGHT, ptick);
  double rBase = Math.max(0.12D, Math.min(radius, 0.45D));
  int perEmit = Math.min(Math.max(1, toSpawn), 5);
  for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
    double yOff = (i / (double)perEmit) * 0.25D - 0.05D;
    double ox = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.3D;
    double oz = (level.f_46441_.m_188500_() - 0.5D) * rBase * 0.3D;
    level.m_7106_(options, hp.x + ox, hp.y + yOff, hp.z + oz, 0, 0.002D, 0);
    remainingBudget--;
  }
  break;
}
case "dual_orbit": {
        double ph = PHASE.getOrDefault(entity.m_19879_(), 0D) + (breathing ? 0.045D : 0.028D) * cfg.speed;
        PHASE.put(entity.m_19879_(), ph);
        double tang = (breathing ? 0.012D : 0.008D) * cfg.speed;
        int per = Math.min(toSpawn, 2);
        for (int i = 0; i < per && remainingBudget > 0; i++) {
          for (int layer = 0; layer < 2 && remainingBudget > 0; layer++) {
            double ang = ph * (layer == 0 ? 1.0D : -1.0D) + i * GOLDEN_ANGLE;
            double r = radius * (layer == 0 ? 0.95D : 0.85D);
            double y = layer == 0 ? chestY : (topY - 0.2D);
            double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
            double tx = -Math.sin(ang), tz = Math.cos(ang);
            level.m_7106_(options, cx + ox, y, cz + oz, tx * tang, 0.007D * cfg.speed, tz * tang);
            remainingBudget--;
          }
        }
        break;
      }
      // cycle runs 0.65..1.0, so the ground ring's radius varies between 1.385 and 1.7 times
      // radius; id × 13 offsets the phase.
      case "pulse_ring": {
        double t = (entity.f_19797_ + entity.m_19879_() * 13) * 0.06D * cfg.speed;
        double cycle = 0.65D + 0.35D * (0.5D * (1.0D + Math.sin(t)));
        double r = radius * (0.8D + 0.9D * cycle);
        int n = Math.min(6, Math.max(3, toSpawn * 2));
        for (int i = 0; i < n && remainingBudget > 0; i++) {
          double a = t + i * (Math.PI * 2.0D / n);
          double nx = Math.cos(a), nz = Math.sin(a);
          level.m_7106_(options, cx + nx * r, feetY + 0.05D, cz + nz * r, 0, 0.003D, 0);
          remainingBudget--;
        }
        break;
      }

      // Up to 3 particles a golden angle apart on a chest-height ring within ±3% of 0.95 × radius,
      // drifting along the tangent and upward.
      case "orbit": {
        double phase = PHASE.getOrDefault(entity.m_19879_(), 0D);
        double speed = (breathing ? 0.045D : 0.028D) * cfg.speed;
        phase += speed; PHASE.put(entity.m_19879_(), phase);

        int perEmit = Math.min(toSpawn, 3);
        double y = chestY;
        double tangential = (breathing ? 0.012D : 0.008D) * cfg.speed;

        for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
          double ang = phase + i * GOLDEN_ANGLE;
          double r = radius * (0.95D + 0.03D * Math.sin(phase * 0.7D + i));
          double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
          double tx = -Math.sin(ang), tz = Math.cos(ang);
          level.m_7106_(options, cx + ox, y, cz + oz, tx * tangential, breathing ? 0.008D : 0.005D, tz * tangential);
          remainingBudget--;
        }
        break;
      }

      // One particle per call; angle and climb share t, and yphase wraps to 0..1 between feetY and
      // topY. Breathing at speed 1 adds 0.06 per tick, so a turn takes about 105 ticks and a climb
      // about 139 before it restarts at the feet.
      case "helix": {
        if (remainingBudget <= 0) break;
        double t = (entity.f_19797_ + entity.m_19879_() * 7) * ((breathing ? 0.060D : 0.040D) * cfg.speed);
        double ang = t, r = radius * (0.9D + 0.05D * Math.sin(t * 0.7D));
        double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
        double yphase = (t * 0.12D) % 1.0D;
        double y = feetY + yphase * (topY - feetY);
        double vx = 0, vy = 0.010D * cfg.speed, vz = 0;
        level.m_7106_(options, cx + ox, y, cz + oz, vx, vy, vz);
        remainingBudget--;
        break;
      }

      // Up to 3 drops start 0.2..0.4 above topY, 0.5..1.0 × radius from the centre, and fall at
      // 0.020..0.030 × speed.
      case "rain": {
        int perEmit = Math.min(toSpawn, 3);
        for (int i = 0; i < perEmit && remainingBudget > 0; i++) {
          double r = radius * (0.50D + level.f_46441_.m_188500_() * 0.5D);
          double ang = (Math.PI * 2.0D) * level.f_46441_.m_188500_();
          double ox = Math.cos(ang) * r, oz = Math.sin(ang) * r;
          double y = topY + 0.2D + level.f_46441_.m_188500_() * 0.2D;
          double vx = 0, vy = -(0.020D + level.f_46441_.m_188500_() * 0.010D) * cfg.speed, vz = 0;
          level.m_7106_(options, cx + ox, y, cz + oz, vx, vy, vz);
          remainingBudget--;
        }
        break;
      }

      // r = radius × sqrt(u) keeps the disc evenly filled, since area grows with r squared;
      // heights spread ±0.45 × height around chestY, clamped to feetY..topY.
      case "classic":
      default: {
        int spawned = 0;
        for (int i = 0; i < toSpawn; i++) {
          // Each candidate is skipped with 25% chance in constant mode, so fewer than toSpawn may
          // appear.
          if (!breathing && level.f_46441_.m_188500_() < 0.25D) continue; // skip some in constant
          double u = level.f_46441_.m_188500_();
          double r = radius * Math.sqrt(u);
          double angle = (Math.PI * 2.0D) * level.f_46441_.m_188500_();
          double ox = Math.cos(angle) * r, oz = Math.sin(angle) * r;
          double t = level.f_46441_.m_188500_() - 0.5D;
          double y = Mth.m_14008_(chestY + t * (height * 0.9D), feetY, topY);
          double jx = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter;
          double jy = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter * 0.6D;
          double jz = (level.f_46441_.m_188500_() - 0.5D) * 2.0D * jitter;
          // len floors at 0.15, so particles near the centre get a shortened direction and a
          // weaker outward push instead of a huge one.
          double len = Math.max(0.15D, Math.sqrt(ox*ox + oz*oz));
          double nx = ox / len, nz = oz / len;
          double vOut = breathing ? (0.024D + level.f_46441_.m_188500_() * 0.012D) : (0.018D + level.f_46441_.m_188500_() * 0.008D);
          double vUp  = breathing ? (0.018D + level.f_46441_.m_188500_() * 0.014D) : (0.014D + level.f_46441_.m_188500_() * 0.010D);
          // twirl adds a small random push along the tangent (-nz, nx).
          double twirl = (level.f_46441_.m_188500_() - 0.5D) * (breathing ? 0.008D : 0.005D);
          double vx = nx * vOut + vxPlayer + (-nz) * twirl;
          double vy = vUp + jy * 0.04D;
          double vz = nz * vOut + vzPlayer + (nx) * twirl;
          level.m_7106_(options, cx + ox + jx, y + jy, cz + oz + jz, vx, vy, vz);
          remainingBudget--; spawned++;
          if (remainingBudget <= 0) break;
        }
        // in constant mode, always emit at least one small puff
        if (!breathing && spawned == 0 && remainingBudget > 0) {
          remainingBudget--;
          level.m_7106_(options, cx, chestY, cz, 0, 0.010D, 0);
        }
        break;
      }
    }
  }

  // --------- Hand anchor helpers ---------
  private static HandPos computeHandPos(LivingEntity entity, boolean mainIsRight, float ptick) {
    // Hand anchor from interpolated position and head yaw: 0.35 to the chosen side and 0.20
    // forward at 60% of the actual height, unfloored. At yaw 0 the right vector is (-1, 0) and
    // forward (0, 1), so a right-handed anchor sits at x - 0.35, z + 0.20.
    double cx = Mth.m_14139_(ptick, entity.f_19790_, entity.m_20185_());
    double cy = Mth.m_14139_(ptick, entity.f_19791_, entity.m_20186_());
    double cz = Mth.m_14139_(ptick, entity.f_19792_, entity.m_20189_());

    float yaw = Mth.m_14179_(ptick, entity.f_20886_, entity.f_20885_); // head yaw
    // 0.017453292 is π/180, converting degrees to radians.
    float yawRad = yaw * 0.017453292F;

    // Right vector (to entity's right)
    double rx = -Mth.m_14089_(yawRad);
    double rz = -Mth.m_14031_(yawRad);

    // Forward vector
    double fx = rz;
    // Forward is the right vector turned 90°, giving (-sin yaw, cos yaw).
    double fz = -rx;

    // Pick side in-place (can be toggled if your anims expect flipped hands)
    double side = mainIsRight ? +1.0D : -1.0D;

    // Shoulder positions ~ chest height
    double height = entity.m_20206_();
    double handY = cy + height * 0.60D;

    // Horizontal offsets (tune slightly)
    double outward = 0.35D;
    double forward = 0.20D;   // keep near body

    double x = cx + side * rx * outward + fx * forward;
    double z = cz + side * rz * outward + fz * forward;

    // Add small lead when moving fast so particles don't trail too far
    Vec3 vel = entity.m_20184_();
    x += vel.f_82479_ * 0.20D;
    z += vel.f_82481_ * 0.20D;

    return new HandPos(x, handY, z);
  }

  /** Approximate the world position where the held item appears. */
  private static HandPos computeWeaponPos(LivingEntity entity, boolean mainIsRight, float ptick,
                                          double forwardOffset, double upOffset, double sideOffset) {
    // Uses f_20883_ without partial-tick interpolation, a 1.7 height floor and no velocity lead,
    // so it can differ slightly from computeHandPos. With forwardOffset 0.62 the anchor sits 0.82
    // ahead and 0.35 to the side.
    double cx = Mth.m_14139_(ptick, entity.f_19790_, entity.m_20185_());
    double cy = Mth.m_14139_(ptick, entity.f_19791_, entity.m_20186_());
    double cz = Mth.m_14139_(ptick, entity.f_19792_, entity.m_20189_());

    float bodyYawRad = entity.f_20883_ * 0.017453292F;
    double rx = -Mth.m_14089_(bodyYawRad), rz = -Mth.m_14031_(bodyYawRad);
    double fx = rz, fz = -rx;
    double side = mainIsRight ? +1.0D : -1.0D;
    double height = Math.max(1.7D, entity.m_20206_());
    double handY = cy + height * 0.60D;

    double outward = 0.35D;
    double base = 0.20D;
    double x = cx + side * rx * outward + fx * base;
    double z = cz + side * rz * outward + fz * base;

    x += fx * forwardOffset + rx * sideOffset * side;
    z += fz * forwardOffset + rz * sideOffset * side;
    double y = handY + upOffset;
    return new HandPos(x, y, z);
  }

  /** Fullbright ghost item rendering at given position/scale/yaw-deg. */
  private static void renderGhostItem(RenderLivingEvent.Post<?,?> e, LivingEntity entity,
                                      double x, double y, double z, String itemId, float scale, float yawDeg) {
    // Looks the id up in the Forge item registry on every call and builds a fresh one-item stack;
    // returns without drawing if the lookup yields null.
    Minecraft mc = Minecraft.m_91087_();
    Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
    if (item == null) return;
    ItemStack stack = new ItemStack(item);
    PoseStack ps = e.getPoseStack();
    net.minecraft.client.renderer.MultiBufferSource buf = e.getMultiBufferSource();
    ps.m_85836_();
    // The living render's pose stack already sits at the entity, so the offset is taken from it.
    ps.m_85837_(x - entity.m_20185_(), y - entity.m_20186_(), z - entity.m_20189_());
    // Scale and spin follow the offset, so the item turns around the anchor point.
    ps.m_85841_(scale, scale, scale);
    ps.m_252781_(Axis.f_252436_.m_252977_(yawDeg));
    // Packed light 0xF000F0 is full block and sky light, drawing the item fullbright in any
    // surroundings; GROUND is the transform used for dropped items.
    mc.m_91291_().m_269128_(
      stack, ItemDisplayContext.GROUND, 0xF000F0, OverlayTexture.f_118083_, ps, buf, entity.m_9236_(), 0
    );
    ps.m_85849_();
  }

  /** Minimal billboard glow art for weapon_bound_glow (ARGB base color). */
  private static void drawWeaponBoundGlow(PoseStack ps,
                                          net.minecraft.client.renderer.MultiBufferSource buf,
                                          double x, double y, double z,
                                          float orbitR, int beads, float beadSize,
                                          int argb, float timePhase) {
    // Unpacks ARGB into 0..1 floats; alpha 0x88 becomes 136/255, about 0.53.
    float a = ((argb>>>24)&0xFF)/255f;
    float r = ((argb>>>16)&0xFF)/255f;
    float g = ((argb>>>8)&0xFF)/255f;
    float b = (argb&0xFF)/255f;

    for(int i=0;i<beads;i++){
      // Beads sit evenly on a horizontal ring, 45° apart for 8 beads, all rotated together by
      // timePhase.
      double ang = timePhase + i * (Math.PI*2.0/beads);
      double ox = Math.cos(ang)*orbitR, oz = Math.sin(ang)*orbitR;
      drawBillboard(ps, buf, x+ox, y, z+oz, beadSize, r,g,b,a);
    }
  }

  private static void drawBillboard(PoseStack ps,
                                    net.minecraft.client.renderer.MultiBufferSource buf,
                                    double x,double y,double z,
                                    float size, float r,float g,float b,float a){
    // Each quad is moved from the camera to its position, turned by the camera rotation to face
    // the viewer, then rolled by a position-derived angle so neighbouring beads differ.
    Minecraft mc = Minecraft.m_91087_();
    Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
    ps.m_85836_();
    ps.m_85837_(x - cam.f_82479_, y - cam.f_82480_, z - cam.f_82481_);
    ps.m_252781_(mc.f_91063_.m_109153_().m_253121_());
    // The same position always yields the same roll; a negative sum gives a negative angle, still
    // a valid rotation.
    ps.m_252781_(Axis.f_252403_.m_252977_((float)((x*31+y*57+z*13)%360)));
    Matrix4f pose = ps.m_85850_().m_252922_();
    com.mojang.blaze3d.vertex.VertexConsumer vc =
      buf.m_6299_(net.minecraft.client.renderer.RenderType.m_110502_());
    float s = size;
    // Corners at ±size make the quad 2 × size wide, 0.12 for the default bead size of 0.06.
    vc.m_252986_(pose, -s, -s, 0).m_85950_(r,g,b,a).m_5752_();
    vc.m_252986_(pose, -s,  s, 0).m_85950_(r,g,b,a).m_5752_();
    vc.m_252986_(pose,  s,  s, 0).m_85950_(r,g,b,a).m_5752_();
    vc.m_252986_(pose,  s, -s, 0).m_85950_(r,g,b,a).m_5752_();
    ps.m_85849_();
  }
}
