/* Stand-in for Minecraft's ThrowablePotionItem, written from the mod's calls. */
package net.minecraft.world.item;

public class ThrowablePotionItem extends PotionItem {
    public ThrowablePotionItem(Properties props) { super(props); }
}
