/*
 * Mob effect that fires once, when the remaining duration is 1, turning the entity's yaw by 45° at
 * amplifier 0, 90° at 1 and 180° at 2 or above. On the server, for a player, it also sends the new
 * yaw with the current position and pitch through the player's connection so the client turns too.
 */
package com.brarilin.dorlero.effect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class NeckBreakEffect extends MobEffect {

    public NeckBreakEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return duration == 1;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;

        float degrees = switch (amplifier) {
            case 0 -> 45.0F;
            case 1 -> 90.0F;
            default -> 180.0F;
        };

        float newYaw = entity.m_146908_() + degrees;
        entity.m_146922_(newYaw);

        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), newYaw, player.m_146909_());
        }
    }
}
