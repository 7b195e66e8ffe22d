/*
 * Mob effect that deals damage on a timer: it fires whenever the remaining duration is a multiple
 * of 60 ticks. Each server-side firing deals 6 × (amplifier + 1), so 12 at amplifier 1, unless
 * m_6060_ is true for the entity, in which case the effect removes itself instead.
 */
package com.brarilin.dorlero.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class BleedEffect extends MobEffect {

    public static final int TICK_INTERVAL = 60;

    public BleedEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % TICK_INTERVAL == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;

        if (entity.m_6060_()) {
            entity.m_21195_(this);
            return;
        }

        float damage = 6.0F * (amplifier + 1);

        entity.m_6469_(entity.m_269291_().m_269425_(), damage);
    }
}
