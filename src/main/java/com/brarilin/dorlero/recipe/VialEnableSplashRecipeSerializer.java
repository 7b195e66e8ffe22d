/*
 * Builds `VialEnableSplashRecipe` with a fixed MISC category and reads nothing from JSON or the
 * network. The matching write sends nothing, so the server and client stay in step.
 */
package com.brarilin.dorlero.recipe;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class VialEnableSplashRecipeSerializer implements RecipeSerializer<VialEnableSplashRecipe> {
    /**
     * The recipe carries no configurable data, so the JSON body is ignored.
     */
    @Override public VialEnableSplashRecipe m_6729_(ResourceLocation id, JsonObject obj){ return new VialEnableSplashRecipe(id, CraftingBookCategory.MISC); }
    @Override public VialEnableSplashRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf){ return new VialEnableSplashRecipe(id, CraftingBookCategory.MISC); }
    /**
     * Nothing is written because `m_8005_` reads nothing back.
     */
    @Override public void m_6178_(FriendlyByteBuf buf, VialEnableSplashRecipe recipe){}
}
