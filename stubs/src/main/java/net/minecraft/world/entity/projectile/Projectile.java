/* Stand-in for Minecraft's Projectile, written from the mod's calls. */
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

/** Something shot or thrown: flies by its motion and hits blocks or entities (ProjectileImpactEvent may cancel the hit). */
public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    // getOwner
    public Entity m_19749_() { return owner; }

    public void setOwner(Entity owner) { this.owner = owner; }

    // shootFromRotation: along the shooter's facing (pitch offset by roll), plus the shooter's own motion
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double p = Math.toRadians(xRot), w = Math.toRadians(yRot);
        shoot(-Math.sin(w) * Math.cos(p), -Math.sin(Math.toRadians(xRot + roll)), Math.cos(w) * Math.cos(p), velocity, inaccuracy);
        Vec3 sv = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(sv.f_82479_, shooter.m_20096_() ? 0 : sv.f_82480_, sv.f_82481_));
    }

    /** Sets the motion along a direction at a speed, spread by the inaccuracy. */
    public void shoot(double dx, double dy, double dz, float velocity, float inaccuracy) {
        java.util.Random r = new java.util.Random();
        Vec3 v = new Vec3(dx, dy, dz).m_82541_().m_82520_(r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy, r.nextGaussian() * 0.0075 * inaccuracy).m_82490_(velocity);
        m_20256_(v);
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_))));
    }

    // onHit: subclasses say what their hit does
    protected void m_6532_(HitResult res) {}

    /** Flies one tick: a block in the way, or the first entity along the path, is hit. */
    @Override
    public void tick() {
        Vec3 from = m_20182_(), to = from.m_82549_(m_20184_());
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        search:
        for (double t = 0; t <= 1; t += 0.05) {
            Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(t));
            for (Entity e : new ArrayList<>(m_9236_().entities())) {
                if (e != this && e.m_6087_() && (e != owner || tickCount >= 5) && inside(e, at)) {
                    hit = new EntityHitResult(e, at);
                    break search;
                }
            }
        }
        if (hit.m_6662_() != HitResult.Type.MISS && !MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit))) m_6532_(hit);
        if (m_213877_()) return;
        super.tick();
    }

    private static boolean inside(Entity e, Vec3 p) {
        double r = e.getBbWidth() / 2 + 0.3;
        return Math.abs(p.f_82479_ - e.m_20185_()) <= r && Math.abs(p.f_82481_ - e.m_20189_()) <= r
                && p.f_82480_ >= e.m_20186_() - 0.3 && p.f_82480_ <= e.m_20186_() + e.m_20206_() + 0.3;
    }

    @Override
    protected double gravity() { return 0.03; }
}
