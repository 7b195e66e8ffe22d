/* Stand-in for Minecraft's Potion, written from the mod's calls. */
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/** A base potion: the effects a bottle of it gives. */
public class Potion {
    private final List<MobEffectInstance> effects;

    public Potion(MobEffectInstance... effects) { this.effects = List.of(effects); }

    // getEffects
    public List<MobEffectInstance> m_43488_() { return effects; }
}
