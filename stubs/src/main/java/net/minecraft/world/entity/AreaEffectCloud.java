/* Stand-in for Minecraft's AreaEffectCloud, written from the mod's calls. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

/** A lingering potion's cloud: every second it gives its effects (a quarter as long) to those inside; it remembers who made it. */
public class AreaEffectCloud extends Entity {
    private LivingEntity owner;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float radius = 3f;
    private int duration = 600;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) { super(type, level); }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityType.AREA_EFFECT_CLOUD, level);
        m_6034_(x, y, z);
    }

    // getOwner
    public LivingEntity m_19749_() { return owner; }

    public void setOwner(LivingEntity owner) { this.owner = owner; }

    public void addEffect(MobEffectInstance e) { effects.add(e); }

    @Override
    public void tick() {
        super.tick();
        if (--duration <= 0) {
            m_146870_();
            return;
        }
        if (tickCount % 20 != 0) return;
        for (var e : new ArrayList<>(m_9236_().entities())) {
            if (e instanceof LivingEntity le && le.m_6084_() && e.m_20275_(m_20185_(), m_20186_(), m_20189_()) <= radius * radius) {
                for (MobEffectInstance i : effects) le.m_7292_(new MobEffectInstance(i.m_19544_(), Math.max(1, i.m_19557_() / 4), i.m_19564_()));
            }
        }
    }

    @Override
    protected double gravity() { return 0; }
}
