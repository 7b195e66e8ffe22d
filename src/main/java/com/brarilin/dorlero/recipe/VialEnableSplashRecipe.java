/*
 * Turns a non-splash configured vial of any tier into a splash vial by crafting it with one cursed
 * dispersal talisman. `matches` requires exactly those two items and nothing else. `assemble` then
 * copies the vial, so its effect payload and other tag data stay unchanged apart from the splash
 * flag. `VialEnableSplashRecipeSerializer` creates the recipe.
 */
package com.brarilin.dorlero.recipe;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.init.ModRecipeSerializers;
import com.brarilin.dorlero.item.PotionVialItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class VialEnableSplashRecipe extends CustomRecipe {
    public VialEnableSplashRecipe(ResourceLocation id, CraftingBookCategory cat){ super(id,cat); }

    /**
     * Returns false at once on any foreign item, a second talisman, a second vial, or a vial that
     * is unconfigured or already splash.
     */
    public boolean matches(CraftingContainer grid, Level lvl){
        boolean foundVial=false, foundTalisman=false; ItemStack vial=ItemStack.f_41583_;
        for (int i=0;i<grid.m_6643_();i++){
            ItemStack s=grid.m_8020_(i); if(s.m_41619_()) continue;
            if(s.m_150930_(ModItems.CURSED_DISPERSAL_TALISMAN.get())){ if(foundTalisman) return false; foundTalisman=true; }
            else if(s.m_150930_(ModItems.POTION_VIAL_LOW.get())||s.m_150930_(ModItems.POTION_VIAL_MID.get())||s.m_150930_(ModItems.POTION_VIAL_HIGH.get())){
                if(foundVial) return false; if(!PotionVialItem.isConfigured(s) || PotionVialItem.isSplash(s)) return false; foundVial=true; vial=s;
            } else return false;
        }
        // Both flags must be set, so a lone talisman or a lone vial does not match.
        return foundVial && foundTalisman && !vial.m_41619_();
    }

    /**
     * Skips the talisman and copies the first vial found; `matches` guarantees there is only one.
     */
    public ItemStack assemble(CraftingContainer grid, RegistryAccess access){
        for (int i=0;i<grid.m_6643_();i++){
            ItemStack s=grid.m_8020_(i); if(!s.m_41619_() && (s.m_150930_(ModItems.POTION_VIAL_LOW.get())||s.m_150930_(ModItems.POTION_VIAL_MID.get())||s.m_150930_(ModItems.POTION_VIAL_HIGH.get()))){
                // The count is forced to 1 so a stacked input still produces a single splash vial,
                // and `setSplash` only changes the copy.
                ItemStack out=s.m_41777_(); out.m_41764_(1); PotionVialItem.setSplash(out, true); return out;
            }
        }
        return ItemStack.f_41583_;
    }
    /**
     * Needs room for two items, the vial and the talisman.
     */
    @Override public boolean m_8004_(int w,int h){ return w*h>=2; }
    @Override public RecipeSerializer<?> m_7707_(){ return ModRecipeSerializers.VIAL_ENABLE_SPLASH.get(); }
    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access){ return assemble(container, access); }
    @Override public boolean m_5818_(CraftingContainer container, Level level){ return matches(container, level); }
}
