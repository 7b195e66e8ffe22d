/* Stand-in for Minecraft's SoundType, written from the mod's calls. */
package net.minecraft.world.level.block;

/** The set of sounds a block makes, by name. */
public class SoundType {
    // STONE
    public static final SoundType f_56742_ = new SoundType("stone");
    private final String name;

    public SoundType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
