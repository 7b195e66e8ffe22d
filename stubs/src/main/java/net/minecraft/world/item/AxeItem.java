/* Stand-in for Minecraft's AxeItem, written from the mod's calls. */
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(Properties props) { super(props); }
}
