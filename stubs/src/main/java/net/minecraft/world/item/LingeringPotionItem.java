/* Stand-in for Minecraft's LingeringPotionItem, written from the mod's calls. */
package net.minecraft.world.item;

public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Properties props) { super(props); }
}
