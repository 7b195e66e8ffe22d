/* Stand-in for Minecraft's PotionItem, written from the mod's calls. */
package net.minecraft.world.item;

/** A potion bottle; its effects are read from the stack's tag by PotionUtils. */
public class PotionItem extends Item {
    public PotionItem(Properties props) { super(props); }
}
