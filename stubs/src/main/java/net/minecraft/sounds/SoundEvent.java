/* Stand-in for Minecraft's SoundEvent, written from the mod's calls. */
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A playable sound, known by its location. */
public class SoundEvent {
    private final ResourceLocation location;

    public SoundEvent(ResourceLocation location) { this.location = location; }

    // getLocation
    public ResourceLocation m_11660_() { return location; }

    @Override
    public String toString() { return location.toString(); }
}
