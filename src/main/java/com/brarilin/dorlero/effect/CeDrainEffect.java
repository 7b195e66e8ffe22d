/*
 * Mob effect with no tick behaviour, only the category and colour its constructor receives.
 */
package com.brarilin.dorlero.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class CeDrainEffect extends MobEffect {
    public CeDrainEffect(MobEffectCategory category, int color) { super(category, color); }
}
