/* Stand-in for Minecraft's TieredItem, written from the mod's calls. */
package net.minecraft.world.item;

/** A tool item (sword, axe). */
public class TieredItem extends Item {
    public TieredItem(Properties props) { super(props); }
}
