/* Stand-in for Forge's BrewingRecipeRegistry, written from the mod's calls and the brewing stand's needs. */
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/** The brewing recipes; the stand takes an ingredient and brews only as they allow. The game's own recipes are not here. */
public final class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> RECIPES = new ArrayList<>();

    private BrewingRecipeRegistry() {}

    public static boolean addRecipe(IBrewingRecipe recipe) { return RECIPES.add(recipe); }

    /** The first recipe's non-empty result for this bottle and ingredient, else an empty stack. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        if (input.m_41619_() || ingredient.m_41619_()) return ItemStack.f_41583_;
        for (IBrewingRecipe r : RECIPES) {
            ItemStack out = r.getOutput(input, ingredient);
            if (!out.m_41619_()) return out;
        }
        return ItemStack.f_41583_;
    }

    /** Whether any of the given bottle slots has a result with this ingredient. */
    public static boolean canBrew(NonNullList<ItemStack> inputs, ItemStack ingredient, int[] inputIndexes) {
        for (int i : inputIndexes) if (!getOutput(inputs.get(i), ingredient).m_41619_()) return true;
        return false;
    }

    /** Whether the stand's ingredient slot takes this stack. */
    public static boolean isValidIngredient(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (IBrewingRecipe r : RECIPES) if (r.isIngredient(stack)) return true;
        return false;
    }
}
