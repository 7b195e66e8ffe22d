/* Stand-in for Minecraft's CraftingBookCategory, written from the mod's calls. */
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
