/* Stand-in for Minecraft's Entity, written from the mod's calls. */
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.network.NetworkHooks;

/** Something in a level: id, position, rotation, motion, size, flags, tags, persistent data and capabilities. */
public abstract class Entity {
    private static int nextId = 1;
    /**
     * One set is shared by every entity; Minecraft's entities get theirs from their level, built
     * from its damage type registry.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    // xOld, yOld, zOld: the position at the start of this tick
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    // fallDistance
    public float f_19789_;
    // hurtMarked: motion changed on the server and must reach the client
    public boolean f_19864_;
    // tickCount (also under its mapped name below)
    public int f_19797_;
    public int tickCount;
    protected float width = 0.6f;
    protected float height = 1.8f;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private final Map<ResourceLocation, ICapabilityProvider> caps;
    private boolean removed;
    private boolean capsValid = true;

    protected Entity(Level level) { this(null, level); }

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        if (type != null) {
            width = type.getWidth();
            height = type.getHeight();
        }
        AttachCapabilitiesEvent<Entity> ev = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(ev);
        caps = new LinkedHashMap<>(ev.getCapabilities());
    }

    public EntityType<?> getType() { return type; }

    // getId
    public int m_19879_() { return id; }

    // getUUID
    public UUID m_20148_() { return uuid; }

    public UUID getUUID() { return uuid; }

    // level
    public Level m_9236_() { return level; }

    public Level level() { return level; }

    /** Moves the entity into another level's list. */
    public void setLevel(Level to) {
        if (level != null) level.removeEntity(this);
        level = to;
        if (to != null && !removed) to.addEntity(this);
    }

    // getX
    public double m_20185_() { return x; }

    // getY
    public double m_20186_() { return y; }

    // getZ
    public double m_20189_() { return z; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    // position
    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    // getEyeY
    public double m_20188_() { return y + height * 0.85; }

    // getEyePosition
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    // blockPosition
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public BlockPos blockPosition() { return m_20183_(); }

    // setPos
    public void m_6034_(double nx, double ny, double nz) {
        x = nx;
        y = ny;
        z = nz;
    }

    // teleportTo (same level)
    public void m_6021_(double nx, double ny, double nz) {
        m_6034_(nx, ny, nz);
        f_19790_ = nx;
        f_19791_ = ny;
        f_19792_ = nz;
    }

    // getYRot
    public float m_146908_() { return yRot; }

    // getXRot
    public float m_146909_() { return xRot; }

    // setYRot
    public void m_146922_(float r) { yRot = r; }

    // setXRot
    public void m_146926_(float r) { xRot = r; }

    public float getYRot() { return m_146908_(); }

    public void setYRot(float r) { m_146922_(r); }

    // getLookAngle: unit vector from the pitch and yaw
    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        double c = Math.cos(p);
        return new Vec3(Math.sin(w) * c, -Math.sin(p), Math.cos(w) * c);
    }

    // getDirection: horizontal facing from the yaw
    public Direction m_6350_() {
        Direction[] byQuarter = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};
        return byQuarter[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }

    // getDeltaMovement
    public Vec3 m_20184_() { return deltaMovement; }

    // setDeltaMovement
    public void m_20256_(Vec3 v) { deltaMovement = v; }

    // setDeltaMovement
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    // push: adds to the motion
    public void m_5997_(double dx, double dy, double dz) { m_20334_(deltaMovement.f_82479_ + dx, deltaMovement.f_82480_ + dy, deltaMovement.f_82481_ + dz); }

    // onGround
    public boolean m_20096_() { return onGround; }

    // setOnGround
    public void m_6853_(boolean b) { onGround = b; }

    public boolean isNoGravity() { return noGravity; }

    // setNoGravity
    public void m_20242_(boolean b) { noGravity = b; }

    // resetFallDistance
    public void m_183634_() { f_19789_ = 0f; }

    // isInvulnerable
    public boolean m_20147_() { return invulnerable; }

    // setInvulnerable
    public void m_20331_(boolean b) { invulnerable = b; }

    // isInvisible
    public boolean m_20145_() { return invisible; }

    // setInvisible
    public void m_6842_(boolean b) { invisible = b; }

    // isShiftKeyDown
    public boolean m_6144_() { return shiftKeyDown; }

    // isCrouching
    public boolean m_6047_() { return shiftKeyDown; }

    // setShiftKeyDown
    public void m_20260_(boolean b) { shiftKeyDown = b; }

    // isSprinting
    public boolean m_20142_() { return sprinting; }

    // setSprinting
    public void m_6858_(boolean b) { sprinting = b; }

    // isOnFire
    public boolean m_6060_() { return remainingFireTicks > 0; }

    /**
     * Keeps the longer of the current and new burn time at 20 ticks a second, but without the fire
     * protection cut Minecraft gives living entities.
     */
    public void setSecondsOnFire(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    public float getBbWidth() { return width; }

    // getBbHeight
    public float m_20206_() { return height; }

    // getBoundingBox: from the position and size
    public AABB m_20191_() { return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    // distanceToSqr
    public double m_20280_(Entity o) { return m_20275_(o.x, o.y, o.z); }

    // distanceToSqr
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    // isPickable: can be hit by projectiles and the crosshair
    public boolean m_6087_() { return false; }

    /** Nothing rides anything in the host. */
    public boolean isPassenger() { return false; }

    // damageSources
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }

    // kill
    public void kill() { m_146870_(); }

    public CompoundTag getPersistentData() { return persistentData; }

    // getTags
    public Set<String> m_19880_() { return tags; }

    public Set<String> getTags() { return tags; }

    // addTag
    public boolean m_20049_(String tag) { return tags.add(tag); }

    // removeTag
    public boolean m_20137_(String tag) { return tags.remove(tag); }

    // getName
    public Component m_7755_() { return Component.m_237113_(getClass().getSimpleName()); }

    // getScoreboardName
    public String m_6302_() { return uuid.toString(); }

    // getTeam
    public PlayerTeam getTeam() { return level == null ? null : level.m_6188_().m_83500_(m_6302_()); }

    // isAlliedTo: on the same team
    public boolean m_7307_(Entity other) {
        PlayerTeam t = getTeam();
        return t != null && t == other.getTeam();
    }

    // createCommandSourceStack: this entity as a command source
    public net.minecraft.commands.CommandSourceStack m_20203_() {
        return new net.minecraft.commands.CommandSourceStack(level.m_7654_(), this, m_7755_().getString(), m_8088_(), false);
    }

    // getPermissionLevel
    protected int m_8088_() { return 0; }

    // hasPermissions
    public boolean m_20310_(int level) { return m_8088_() >= level; }

    // isAlive
    public boolean m_6084_() { return !removed; }

    // isRemoved
    public boolean m_213877_() { return removed; }

    // discard
    public void m_146870_() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    // getAddEntityPacket
    public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }

    /** The first attached provider that has this capability; none while the capabilities are invalidated. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider p : caps.values()) {
            LazyOptional<T> o = p.getCapability(cap, null);
            if (o.isPresent()) return o;
        }
        return LazyOptional.empty();
    }

    /** As a player leaving the level does: its capabilities read as absent until revived. */
    public void invalidateCaps() { capsValid = false; }

    public void reviveCaps() { capsValid = true; }

    /** Remembers the old position, counts ticks and fire, moves by the motion. */
    public void tick() {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        f_19797_ = ++tickCount;
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Every entity moves here each tick; Minecraft's base Entity.tick does not move anything
        // and leaves that to subclasses such as living entities.
        travel();
    }

    /** Moves by the motion with gravity and drag, stopping at solid blocks; landing may cause fall damage. */
    protected void travel() {
        Vec3 d = deltaMovement;
        double dx = d.f_82479_, dy = d.f_82480_, dz = d.f_82481_, ny = y + dy;
        boolean landed = false;
        if (dy < 0) {
            // Only the block column under the centre point is scanned, from just below the old
            // feet down to the new ones, so a wide entity can overlap a block edge that
            // Minecraft's box collision would stop.
            for (int b = (int) Math.floor(y - 1e-7); b >= (int) Math.floor(ny); b--) {
                if (solid(x, b, z)) { ny = b + 1; landed = true; dy = 0; break; }
            }
        } else if (dy > 0 && solid(x, ny + height, z)) { ny = y; dy = 0; }
        // Walls are tested at the centre only, at the feet and one block up, and a blocked axis
        // just loses its motion instead of moving up to the wall.
        if (dx != 0 && (solid(x + dx, ny, z) || solid(x + dx, ny + 1, z))) dx = 0;
        if (dz != 0 && (solid(x + dx, ny, z + dz) || solid(x + dx, ny + 1, z + dz))) dz = 0;
        if (ny < y && !landed) f_19789_ += (float) (y - ny);
        m_6034_(x + dx, ny, z + dz);
        onGround = landed || solid(x, y - 1e-3, z) && y - Math.floor(y) < 1e-3;
        if (onGround && f_19789_ > 0) {
            fallOn(f_19789_);
            f_19789_ = 0;
        }
        // Fixed friction: 0.546 is 0.6 times 0.91, Minecraft's value for ordinary blocks, so ice
        // and other slippery blocks act the same as any other here.
        float f = onGround ? 0.546f : 0.91f;
        deltaMovement = new Vec3(dx * f, noGravity ? dy * 0.98 : (dy - gravity()) * 0.98, dz * f);
    }

    protected double gravity() { return 0.08; }

    /** Landing after a fall of this many blocks. */
    protected void fallOn(float distance) {}

    private boolean solid(double bx, double by, double bz) {
        return level != null && !level.m_8055_(BlockPos.m_274561_(bx, by, bz)).m_60795_();
    }

    /** Position, rotation, tags, persistent data and capabilities, as the host saves them. */
    public CompoundTag saveHostData() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("dim", level == null ? "minecraft:overworld" : level.m_46472_().m_135782_().toString());
        t.m_128347_("x", x);
        t.m_128347_("y", y);
        t.m_128347_("z", z);
        t.m_128350_("yRot", yRot);
        t.m_128350_("xRot", xRot);
        net.minecraft.nbt.ListTag tl = new net.minecraft.nbt.ListTag();
        for (String s : tags) tl.add(net.minecraft.nbt.StringTag.valueOf(s));
        t.m_128365_("Tags", tl);
        t.m_128365_("ForgeData", persistentData.copy());
        CompoundTag c = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            if (e.getValue() instanceof INBTSerializable<?> s) c.m_128365_(e.getKey().toString(), (net.minecraft.nbt.Tag) s.serializeNBT());
        }
        t.m_128365_("ForgeCaps", c);
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadHostData(CompoundTag t) {
        m_6021_(t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z"));
        yRot = t.m_128457_("yRot");
        xRot = t.m_128457_("xRot");
        tags.clear();
        net.minecraft.nbt.ListTag tl = t.m_128437_("Tags", 8);
        for (int i = 0; i < tl.size(); i++) tags.add(tl.get(i).getAsString());
        persistentData = t.m_128469_("ForgeData").copy();
        CompoundTag c = t.m_128469_("ForgeCaps");
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : caps.entrySet()) {
            String k = e.getKey().toString();
            if (c.m_128441_(k) && e.getValue() instanceof INBTSerializable s) s.deserializeNBT(c.get(k));
        }
    }
}
