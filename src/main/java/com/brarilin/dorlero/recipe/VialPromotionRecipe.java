/*
 * Combines three matching vials and one crystal shard into a single vial one tier higher.
 * `matches` requires three low vials or three mid vials. All of them must be configured,
 * non-splash, and share the same effect id and mixed state. `assemble` then builds a new payload
 * from the next tier's duration constant. The mixed bonus and the slowness amplifier rule are
 * applied the same way as in demotion.
 */
package com.brarilin.dorlero.recipe;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.init.ModRecipeSerializers;
import com.brarilin.dorlero.item.PotionVialItem;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class VialPromotionRecipe extends CustomRecipe {
    public VialPromotionRecipe(ResourceLocation id, CraftingBookCategory cat){ super(id,cat); }

    /**
     * Slowness gets amplifier 1 in the promoted payload; all other effect ids get 0.
     */
    private static boolean isSlowness(String id) {
        return "minecraft:slowness".equals(id);
    }

    /**
     * Crystal shards are counted and skipped. Every other item must be a low or mid vial, and the
     * first vial seen fixes the id, tier and mixed state that later vials must repeat.
     */
    public boolean matches(CraftingContainer grid, Level lvl){
        int crystals=0, vials=0; Integer tier=null; String idSeen=null; Boolean mixedSeen=null;
        for (int i=0;i<grid.m_6643_();i++){
            ItemStack s=grid.m_8020_(i); if(s.m_41619_()) continue;
            if (s.m_150930_(ModItems.CRYSTAL_SHARD.get())) { crystals++; continue; }
            // A high vial or any other item ends the match, so high vials cannot be promoted.
            int thisTier=-1; if(s.m_150930_(ModItems.POTION_VIAL_LOW.get())) thisTier=0; else if(s.m_150930_(ModItems.POTION_VIAL_MID.get())) thisTier=1; else return false;
            if(!PotionVialItem.isConfigured(s)) return false; if(PotionVialItem.isSplash(s)) return false;
            CompoundTag v=s.m_41783_().m_128469_("cwe_vial"); String id=v.m_128461_("id");
            if(idSeen==null) idSeen=id; else if(!idSeen.equals(id)) return false;
            if(tier==null) tier=thisTier; else if(!tier.equals(thisTier)) return false;
            boolean thisMixed = PotionVialItem.isMixed(s);
            // A mixed vial and an unmixed one cannot be combined, since the output would then need
            // two different durations.
            if (mixedSeen == null) mixedSeen = thisMixed; else if (!mixedSeen.equals(thisMixed)) return false;
            vials++;
        }
        // Exactly three vials and one shard are required; a fourth vial or a second shard fails
        // the match.
        return vials==3 && crystals==1 && tier!=null;
    }

    public ItemStack assemble(CraftingContainer grid, RegistryAccess access){
        // `id` and `mixed` take the values of the last configured vial scanned; `matches` has made
        // them equal across all three, so any one stands for the set.
        boolean low=false, mid=false; String id=null; boolean mixed=false;
        for (int i=0;i<grid.m_6643_();i++){
            ItemStack s=grid.m_8020_(i); if(s.m_41619_()) continue;
            if(s.m_150930_(ModItems.POTION_VIAL_LOW.get())) low=true; else if(s.m_150930_(ModItems.POTION_VIAL_MID.get())) mid=true;
            if ((low||mid) && PotionVialItem.isConfigured(s)) {
                CompoundTag v=s.m_41783_().m_128469_("cwe_vial"); id=v.m_128461_("id");
                mixed = PotionVialItem.isMixed(s);
            }
        }
        // No configured vial was found, so there is nothing to promote.
        if(id==null) return ItemStack.f_41583_;

        ItemStack out;
        int targetDur;
        // For example, three unmixed low vials give one mid vial with duration `MID_T`. Three
        // mixed mid vials give one high vial with `HIGH_T` plus `MIX_BONUS_T`. If low and mid
        // vials are both present, the result is empty.
        if (low && !mid) { out=new ItemStack(ModItems.POTION_VIAL_MID.get()); targetDur = PotionVialItem.MID_T + (mixed? PotionVialItem.MIX_BONUS_T:0); }
        else if (mid && !low) { out=new ItemStack(ModItems.POTION_VIAL_HIGH.get()); targetDur = PotionVialItem.HIGH_T + (mixed? PotionVialItem.MIX_BONUS_T:0); }
        else return ItemStack.f_41583_;

        int targetAmp = isSlowness(id) ? 1 : 0;
        CompoundTag payload = new CompoundTag();
        payload.m_128359_("id", id);
        payload.m_128405_("amp", targetAmp);
        payload.m_128405_("dur", targetDur);

        // The output tag holds only the new payload and, when mixed, the mixed flag.
        out.m_41784_().m_128365_("cwe_vial", payload);
        if (mixed) out.m_41784_().m_128379_("cwe_vial_mixed", true);
        return out;
    }
    /**
     * Needs at least four slots, for three vials and one crystal shard.
     */
    @Override public boolean m_8004_(int w,int h){ return w*h>=4; }
    @Override public RecipeSerializer<?> m_7707_(){ return ModRecipeSerializers.VIAL_PROMOTION.get(); }
    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access){ return assemble(container, access); }
    @Override public boolean m_5818_(CraftingContainer container, Level level){ return matches(container, level); }
}
