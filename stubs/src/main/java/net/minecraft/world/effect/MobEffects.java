/* Stand-in for Minecraft's MobEffects, written from the mod's calls. */
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's own effects the mod names, registered under their ids. */
public class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = reg("speed", MobEffectCategory.BENEFICIAL, 0x7FB8D0);
    // MOVEMENT_SLOWDOWN (slowness)
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 0x5A6A80);
    public static final MobEffect MOVEMENT_SLOWDOWN = f_19597_;
    // DIG_SLOWDOWN (mining fatigue)
    public static final MobEffect f_19599_ = reg("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4218);
    // BLINDNESS
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 0x202024);
    // WEAKNESS
    public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL, 0x484C48);
    // GLOWING
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.NEUTRAL, 0x94A060);
    public static final MobEffect DARKNESS = reg("darkness", MobEffectCategory.HARMFUL, 0x282622);

    private static MobEffect reg(String id, MobEffectCategory category, int color) {
        return BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation(id), new MobEffect(category, color));
    }
}
