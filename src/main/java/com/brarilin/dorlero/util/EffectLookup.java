/*
 * Turns an effect id string such as minecraft:speed into a MobEffect from the Forge registry. It
 * returns null when parsing gives null or when the parse or the lookup throws.
 */
package com.brarilin.dorlero.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

public final class EffectLookup {
    private EffectLookup() {}

    public static MobEffect byId(String vanillaId) {
        try {
            ResourceLocation rl = ResourceLocation.m_135820_(vanillaId);
            if (rl == null) return null;

            // Direct lookup from the registry
            return ForgeRegistries.MOB_EFFECTS.getValue(rl);

        } catch (Exception e) {
            return null;
        }
    }
}
