/* Stand-in for Minecraft's ParticleOptions, written from the mod's calls. */
package net.minecraft.core.particles;

/** What a particle looks like: a type plus its parameters. */
public interface ParticleOptions {
    // getType
    ParticleType<?> m_6012_();
}
