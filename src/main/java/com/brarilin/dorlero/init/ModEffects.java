/*
 * Declares eleven mob effects, each built by a supplier when the deferred register fires and each
 * given a beneficial, harmful or neutral category. Because ModCreativeTabs iterates every
 * registered mob effect, each of these also gets three preloaded vials in the creative tab.
 */
package com.brarilin.dorlero.init;

import com.brarilin.dorlero.effect.BleedEffect;
import com.brarilin.dorlero.effect.CeBurstEffect;
import com.brarilin.dorlero.effect.CeDispelEffect;
import com.brarilin.dorlero.effect.CeDrainEffect;
import com.brarilin.dorlero.effect.CeGainEffect;
import com.brarilin.dorlero.effect.CeManipEffect;
import com.brarilin.dorlero.effect.LifeStealEffect;
import com.brarilin.dorlero.effect.NeckBreakEffect;
import com.brarilin.dorlero.effect.ShockEffect;
import com.brarilin.dorlero.effect.SupernovaEffect;
import com.brarilin.dorlero.effect.VertigoEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the mod's mob effects under the "dorlero" namespace. The second constructor
 * argument is the effect colour as 0xRRGGBB.
 */
public final class ModEffects {
    private ModEffects() {}

    /**
     * Registry names become "dorlero:<name>" and are stored as strings in weapon charge
     * records. Renaming one makes existing charges skip that effect when read back.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "dorlero");

    /**
     * The supplier runs at registration and not at class load, so get() cannot be used before the
     * register has fired.
     */
    public static final RegistryObject<MobEffect> CE_GAIN =
            EFFECTS.register("ce_gain", () -> new CeGainEffect(MobEffectCategory.BENEFICIAL, 0x58E36C));

    public static final RegistryObject<MobEffect> CE_BURST =
            EFFECTS.register("ce_burst", () -> new CeBurstEffect(MobEffectCategory.BENEFICIAL, 0x6BE39A));

    /**
     * Harmful category, even though the other CE effects here are beneficial or neutral.
     */
    public static final RegistryObject<MobEffect> CE_DISPEL =
            EFFECTS.register("ce_dispel", () -> new CeDispelEffect(MobEffectCategory.HARMFUL, 0x91A6FF));

    public static final RegistryObject<MobEffect> CE_DRAIN =
            EFFECTS.register("ce_drain", () -> new CeDrainEffect(MobEffectCategory.HARMFUL, 0x55E0A3));

    /**
     * Neutral category, shared only with VERTIGO.
     */
    public static final RegistryObject<MobEffect> CE_MANIP =
            EFFECTS.register("ce_manip", () -> new CeManipEffect(MobEffectCategory.NEUTRAL, 0xE0C355));

    public static final RegistryObject<MobEffect> BLEED =
            EFFECTS.register("bleed", () -> new BleedEffect(MobEffectCategory.HARMFUL, 0x8B0000));

    public static final RegistryObject<MobEffect> LIFESTEAL =
            EFFECTS.register("lifesteal", () -> new LifeStealEffect(MobEffectCategory.BENEFICIAL, 0xC14D00));

    public static final RegistryObject<MobEffect> SHOCK =
            EFFECTS.register("shock", () -> new ShockEffect(MobEffectCategory.HARMFUL, 0x6AC7FF));

    /**
     * Neutral category, like CE_MANIP.
     */
    public static final RegistryObject<MobEffect> VERTIGO =
            EFFECTS.register("vertigo", () -> new VertigoEffect(MobEffectCategory.NEUTRAL, 0xA46BFF));

    public static final RegistryObject<MobEffect> SUPERNOVA =
            EFFECTS.register("supernova", () -> new SupernovaEffect(MobEffectCategory.BENEFICIAL, 0xFFD23F));

    /**
     * The last entry; like all the others, it is also turned into vials by the creative tab.
     */
    public static final RegistryObject<MobEffect> NECK_BREAK =
            EFFECTS.register("neck_break", () -> new NeckBreakEffect(MobEffectCategory.HARMFUL, 0xAAAAAA));
}
