/*
 * Builds `VialDemotionRecipe` instances. The recipe always gets the MISC book category and needs
 * no data from JSON or the network. Writing to the buffer sends nothing, which matches a read that
 * consumes nothing.
 */
package com.brarilin.dorlero.recipe;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class VialDemotionRecipeSerializer implements RecipeSerializer<VialDemotionRecipe> {
    /**
     * JSON contents are ignored; only the recipe id is kept.
     */
    @Override public VialDemotionRecipe m_6729_(ResourceLocation id, JsonObject json){ return new VialDemotionRecipe(id, CraftingBookCategory.MISC); }
    @Override public VialDemotionRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf){ return new VialDemotionRecipe(id, CraftingBookCategory.MISC); }
    /**
     * Left empty because the recipe has no fields beyond its id and fixed category.
     */
    @Override public void m_6178_(FriendlyByteBuf buf, VialDemotionRecipe recipe){}
}
