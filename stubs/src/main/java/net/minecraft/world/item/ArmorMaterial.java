/* Stand-in for Minecraft's ArmorMaterial, written from the mod's calls. */
package net.minecraft.world.item;

/** What an armour piece is made of; the mod only passes it through. */
public interface ArmorMaterial {
}
