/* Stand-in for Minecraft's DustParticleOptions, written from the mod's calls. */
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust: an RGB colour (0..1) and a size. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f colour;
    private final float scale;

    public DustParticleOptions(Vector3f colour, float scale) {
        this.colour = new Vector3f(colour);
        this.scale = scale;
    }

    @Override
    public ParticleType<?> m_6012_() { return ParticleTypes.DUST; }

    @Override
    public String toString() { return "dust " + colour.x + " " + colour.y + " " + colour.z + " " + scale; }
}
