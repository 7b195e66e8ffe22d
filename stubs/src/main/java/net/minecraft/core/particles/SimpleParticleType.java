/* Stand-in for Minecraft's SimpleParticleType, written from the mod's calls. */
package net.minecraft.core.particles;

/** A particle type with no parameters; it is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    @Override
    public ParticleType<?> m_6012_() { return this; }
}
