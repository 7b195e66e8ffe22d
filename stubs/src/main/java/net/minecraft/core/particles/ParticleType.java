/* Stand-in for Minecraft's ParticleType, written from the mod's calls. */
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;

/** A kind of particle, known by its registry id. */
public class ParticleType<T extends ParticleOptions> {
    @Override
    public String toString() {
        Object id = BuiltInRegistries.PARTICLE_TYPE.m_7981_(this);
        return id == null ? "unregistered particle" : id.toString();
    }
}
