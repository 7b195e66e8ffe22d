/* Stand-in for Minecraft's MobEffectInstance, written from the mod's calls. */
package net.minecraft.world.effect;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.MissingMappingsEvent;

/** One effect on a holder: remaining ticks, amplifier (0 = level I) and display flags. */
public class MobEffectInstance implements Comparable<MobEffectInstance> {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    // getEffect
    public MobEffect m_19544_() { return effect; }

    public MobEffect getEffect() { return effect; }

    // getDuration
    public int m_19557_() { return duration; }

    public int getDuration() { return duration; }

    // getAmplifier
    public int m_19564_() { return amplifier; }

    public int getAmplifier() { return amplifier; }

    /** One tick less; the ticks left. */
    public int tickDownDuration() { return duration > 0 ? --duration : duration; }

    // save: writes this instance into the tag and returns it
    public CompoundTag m_19555_(CompoundTag tag) {
        // The id goes in as a resource location string, where Minecraft saves a numeric effect id.
        tag.m_128359_("Id", String.valueOf(BuiltInRegistries.MOB_EFFECT.m_7981_(effect)));
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128405_("Duration", duration);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }

    public CompoundTag save(CompoundTag tag) { return m_19555_(tag); }

    // load: the instance saved in the tag; an unknown id goes through MissingMappingsEvent, null if still unknown
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        MobEffect effect = BuiltInRegistries.MOB_EFFECT.m_7745_(id);
        if (effect == null && id != null) effect = MissingMappingsEvent.resolve(Registries.MOB_EFFECT, id);
        if (effect == null) return null;
        // An absent ShowIcon reads as true here, where Minecraft falls back to the ShowParticles
        // value.
        return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128451_("Amplifier"), tag.m_128471_("Ambient"),
                !tag.m_128441_("ShowParticles") || tag.m_128471_("ShowParticles"), !tag.m_128441_("ShowIcon") || tag.m_128471_("ShowIcon"));
    }

    public static MobEffectInstance load(CompoundTag tag) { return m_19560_(tag); }

    @Override
    public boolean equals(Object o) {
        // Also compares visible and showIcon, which Minecraft's equals and hashCode leave out.
        return o instanceof MobEffectInstance m && m.effect == effect && m.duration == duration && m.amplifier == amplifier
                && m.ambient == ambient && m.visible == visible && m.showIcon == showIcon;
    }

    @Override
    public int hashCode() { return Objects.hash(effect, duration, amplifier, ambient, visible, showIcon); }

    /** By effect id, then stronger first, then longer first. */
    @Override
    public int compareTo(MobEffectInstance o) {
        // Minecraft orders by ambient flag, duration and effect colour instead of by description
        // id.
        int c = effect.m_19481_().compareTo(o.effect.m_19481_());
        if (c != 0) return c;
        c = Integer.compare(o.amplifier, amplifier);
        return c != 0 ? c : Integer.compare(o.duration, duration);
    }

    @Override
    public String toString() { return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
