/*
 * Mob effect that pulses on the server whenever the remaining duration is a multiple of 20 ticks,
 * damaging living entities in a cube around the holder. The cube's half-width is 3 at amplifier 0,
 * 4 at 1 and 5 above, and damage is 6 × (amplifier + 1), so 18 at amplifier 2. The holder itself
 * and entities for which m_7307_(holder) is true are excluded.
 */
package com.brarilin.dorlero.effect;

import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class SupernovaEffect extends MobEffect {

    public static final int PULSE_INTERVAL = 20;

    public SupernovaEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration % PULSE_INTERVAL == 0;
    }

    @Override
    public void m_6742_(LivingEntity holder, int amplifier) {
        if (holder.m_9236_().f_46443_) return;

        Level level = holder.m_9236_();
        double radius = switch (amplifier) {
            case 0 -> 3.0;
            case 1 -> 4.0;
            default -> 5.0;
        };

        // The box spans twice the radius on each axis, so at amplifier 1 it is 8 blocks wide and
        // its corners reach farther than 4 blocks from the holder.
        AABB area = new AABB(
                holder.m_20185_() - radius, holder.m_20186_() - radius, holder.m_20189_() - radius,
                holder.m_20185_() + radius, holder.m_20186_() + radius, holder.m_20189_() + radius
        );

       float damage = 6.0F * (amplifier + 1);

        // The filter checks m_6084_, drops the holder and drops entities for which m_7307_(holder)
        // is true.
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, area,
                e -> e.m_6084_() && e != holder && !e.m_7307_(holder));

        for (LivingEntity entity : nearby) {
            entity.m_6469_(holder.m_269291_().m_269425_(), damage);
        }
    }
}
