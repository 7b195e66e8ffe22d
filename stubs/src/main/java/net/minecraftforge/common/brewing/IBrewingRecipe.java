/* Stand-in for Forge's IBrewingRecipe, written from the mod's calls. */
package net.minecraftforge.common.brewing;

import net.minecraft.world.item.ItemStack;

/** One brewing rule: which bottle-slot stacks and which ingredient it takes, and what a bottle becomes. */
public interface IBrewingRecipe {
    boolean isInput(ItemStack input);

    boolean isIngredient(ItemStack ingredient);

    /** The bottle's result, or an empty stack when this recipe does not brew it. */
    ItemStack getOutput(ItemStack input, ItemStack ingredient);
}
