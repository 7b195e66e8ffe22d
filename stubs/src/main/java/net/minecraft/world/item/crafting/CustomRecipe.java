/* Stand-in for Minecraft's CustomRecipe, written from the mod's calls. */
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

/** A crafting recipe whose matching is code rather than a pattern. */
public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }
}
