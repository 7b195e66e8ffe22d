/* Stand-in for Minecraft's ThrownPotion, written from the mod's calls. */
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/** A thrown splash or lingering potion: on impact its effects reach those nearby (less with distance), or a cloud is left. */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity owner) { super(EntityType.POTION, owner, level); }

    @Override
    protected Item m_7881_() { return Items.f_42736_; }

    @Override
    protected double gravity() { return 0.05; }

    @Override
    protected void m_6532_(HitResult res) {
        super.m_6532_(res);
        if (m_9236_().f_46443_) return;
        List<MobEffectInstance> effects = new ArrayList<>(PotionUtils.m_43579_(getItem()).m_43488_());
        effects.addAll(PotionUtils.m_43571_(getItem()));
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        if (getItem().m_41720_() instanceof LingeringPotionItem) {
            // Only the owner and effects are set here; Minecraft also sets the cloud's radius,
            // wait time and shrink rate.
            AreaEffectCloud cloud = new AreaEffectCloud(m_9236_(), x, y, z);
            if (m_19749_() instanceof LivingEntity o) cloud.setOwner(o);
            effects.forEach(cloud::addEffect);
            m_9236_().m_7967_(cloud);
        } else {
            Object direct = res instanceof EntityHitResult eh ? eh.m_82443_() : null;
            for (LivingEntity le : m_9236_().m_6443_(LivingEntity.class, new AABB(x - 4, y - 2, z - 4, x + 4, y + 2, z + 4), LivingEntity::m_6087_)) {
                double d2 = le.m_20275_(x, y, z);
                if (d2 >= 16) continue;
                double f = le == direct ? 1 : 1 - Math.sqrt(d2) / 4;
                for (MobEffectInstance i : effects) {
                    int dur = (int) (f * i.m_19557_() + 0.5);
                    // Instant effects such as healing must pass this duration check too, so short
                    // ones are dropped; Minecraft applies them separately, scaled by the same
                    // factor.
                    if (dur > 20) le.m_7292_(new MobEffectInstance(i.m_19544_(), dur, i.m_19564_()));
                }
            }
        }
        if (m_9236_() instanceof ServerLevel sl) sl.m_8767_(ParticleTypes.f_123769_, x, y, z, 15, 0.3, 0.3, 0.3, 0.1);
        m_146870_();
    }
}
