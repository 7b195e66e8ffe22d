/* Stand-in for Minecraft's Potions, written from the mod's calls. */
package net.minecraft.world.item.alchemy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** The game's base potions a player can brew with: none, water, slowness. */
public class Potions {
    public static final Potion EMPTY = reg("empty", new Potion());
    public static final Potion WATER = reg("water", new Potion());
    public static final Potion SLOWNESS = reg("slowness", new Potion(new MobEffectInstance(MobEffects.f_19597_, 1800, 0)));

    private static Potion reg(String id, Potion p) { return BuiltInRegistries.POTION.register(new ResourceLocation(id), p); }
}
