/*
 * Mob effect that, on every server tick while it lasts, reapplies up to five other effects looked
 * up by id, each for 40 ticks with no ambient flag, particles or icon. Because each tick tops them
 * back up to 40, they last as long as this effect and run out within 40 ticks after it ends. Ids
 * with nothing registered under them are skipped, so the effect works with any subset present.
 */
package com.brarilin.dorlero.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class ShockEffect extends MobEffect {
    public static final String NBT_SUPPRESS_UNTIL = "dorlero_shock_suppress_until";
    private static final ResourceLocation STUN_ID = new ResourceLocation("jujutsucraft", "stun");
    private static final ResourceLocation DARKNESS_ID = new ResourceLocation("minecraft", "darkness");
    private static final ResourceLocation COOLDOWN_BACKSTEP_ID = new ResourceLocation("jujutsucraft", "cooldown_time_back_step");
    private static final ResourceLocation COOLDOWN_COMBAT_ID = new ResourceLocation("jujutsucraft", "cooldown_time_combat");
    private static final ResourceLocation UNSTABLE_ID = new ResourceLocation("jujutsucraft", "unstable");
    /**
     * Two seconds at 20 ticks per second; a new instance every tick keeps each hidden effect near
     * this length.
     */
    private static final int REFRESH_TICKS = 40;

    public ShockEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;

        applyHiddenEffect(entity, STUN_ID, 0);
        applyHiddenEffect(entity, DARKNESS_ID, 0);
        // The two cooldown effects get amplifiers 4 and 1; the other three use 0.
        applyHiddenEffect(entity, COOLDOWN_BACKSTEP_ID, 4);
        applyHiddenEffect(entity, COOLDOWN_COMBAT_ID, 1);
        applyHiddenEffect(entity, UNSTABLE_ID, 0);
    }

    private void applyHiddenEffect(LivingEntity entity, ResourceLocation id, int amplifier) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        // Nothing registered under the id means the effect is skipped without error.
        if (effect == null) return;
        entity.m_7292_(new MobEffectInstance(effect, REFRESH_TICKS, amplifier, false, false, false));
    }
}
