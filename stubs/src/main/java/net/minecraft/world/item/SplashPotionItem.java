/* Stand-in for Minecraft's SplashPotionItem, written from the mod's calls. */
package net.minecraft.world.item;

public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Properties props) { super(props); }
}
