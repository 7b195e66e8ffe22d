/* Stand-in for Minecraft's MobEffect, written from the mod's calls. */
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** A kind of status effect: category and colour; subclasses act on their holder each tick they ask for. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    // isDurationEffectTick: whether applyEffectTick runs at this remaining duration
    public boolean m_6584_(int duration, int amplifier) { return false; }

    // applyEffectTick: what the effect does to its holder on such a tick (nothing for a plain effect)
    public void m_6742_(LivingEntity entity, int amplifier) {}

    // getDescriptionId: "effect.<namespace>.<path>" of the registry key
    public String m_19481_() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.m_7981_(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component getDisplayName() { return Component.m_237115_(m_19481_()); }

    public MobEffectCategory getCategory() { return category; }

    // getColor
    public int m_19484_() { return color; }
}
