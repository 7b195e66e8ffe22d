/* Stand-in for Minecraft's HitResult, written from the mod's calls. */
package net.minecraft.world.phys;

/** What a ray or the crosshair hit, and where. */
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    // getType
    public abstract Type m_6662_();

    // getLocation
    public Vec3 m_82450_() { return location; }
}
