/* Stand-in for Minecraft's FluidState, written from the mod's calls. */
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;

/** The fluid in a block: none, or water. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(null);
    public static final FluidState WATER = new FluidState(FluidTags.f_13131_);
    private final TagKey<Fluid> tag;

    private FluidState(TagKey<Fluid> tag) { this.tag = tag; }

    // is: in the tag
    public boolean m_205070_(TagKey<Fluid> t) { return t.equals(tag); }

    public boolean isEmpty() { return tag == null; }
}
