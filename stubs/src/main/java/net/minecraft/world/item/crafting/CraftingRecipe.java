/* Stand-in for Minecraft's CraftingRecipe, written from the mod's calls. */
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

/** A recipe for the crafting grid. */
public interface CraftingRecipe extends Recipe<CraftingContainer> {
}
