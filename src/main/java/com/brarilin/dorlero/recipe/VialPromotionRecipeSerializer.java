/*
 * Builds `VialPromotionRecipe` with a fixed MISC category from the recipe id alone, ignoring the
 * JSON body and network data. The write method sends nothing, matching the read.
 */
package com.brarilin.dorlero.recipe;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class VialPromotionRecipeSerializer implements RecipeSerializer<VialPromotionRecipe> {
    /**
     * The recipe carries no configurable data beyond its id.
     */
    @Override public VialPromotionRecipe m_6729_(ResourceLocation id, JsonObject obj){ return new VialPromotionRecipe(id, CraftingBookCategory.MISC); }
    @Override public VialPromotionRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf){ return new VialPromotionRecipe(id, CraftingBookCategory.MISC); }
    /**
     * Nothing is written because `m_8005_` reads nothing back.
     */
    @Override public void m_6178_(FriendlyByteBuf buf, VialPromotionRecipe recipe){}
}
