/*
 * Splits one configured, non-splash potion vial into three vials one tier lower. The craft is
 * driven by `VialDemotionRecipeSerializer` and the crafting system: `matches` accepts a grid
 * holding only such a vial, then `assemble` rebuilds a fresh payload for the lower tier. Only the
 * effect id carries over from the input. Amplifier and duration are recomputed from the tier
 * constants, the mixed flag and the slowness check.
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

public class VialDemotionRecipe extends CustomRecipe {
    public VialDemotionRecipe(ResourceLocation id, CraftingBookCategory cat) { super(id, cat); }

    /**
     * Slowness is the only effect id that gets amplifier 1 in a rebuilt payload; every other id
     * gets 0.
     */
    private static boolean isSlowness(String id) {
        return "minecraft:slowness".equals(id);
    }

    /**
     * Walks every slot and fails at once on any item that is not a mid or high vial, or that is an
     * unconfigured or splash vial, so low vials can never be demoted.
     */
    public boolean matches(CraftingContainer inv, Level level) {
        ItemStack found = ItemStack.f_41583_; int nonEmpty=0;
        for (int i=0;i<inv.m_6643_();i++){
            ItemStack s=inv.m_8020_(i); if(s.m_41619_()) continue; nonEmpty++;
            boolean isMid = s.m_41720_()==ModItems.POTION_VIAL_MID.get();
            boolean isHigh = s.m_41720_()==ModItems.POTION_VIAL_HIGH.get();
            if(!isMid && !isHigh) return false;
            if(!PotionVialItem.isConfigured(s) || PotionVialItem.isSplash(s)) return false;
            // A second qualifying vial fails the match, so exactly one occupied slot is allowed.
            if(!found.m_41619_()) return false; found=s;
        }
        return nonEmpty == 1 && !found.m_41619_();
    }

    public ItemStack assemble(CraftingContainer inv, RegistryAccess access) {
        ItemStack in = ItemStack.f_41583_;
        // Takes a copy of the first occupied slot; `matches` has already ensured it is the only
        // item, so no further filtering is needed here.
        for (int i=0;i<inv.m_6643_();i++){ ItemStack s=inv.m_8020_(i); if(!s.m_41619_()){ in=s.m_41777_(); break; } }
        if(in.m_41619_() || !PotionVialItem.isConfigured(in) || PotionVialItem.isSplash(in)) return ItemStack.f_41583_;

        boolean mixed = PotionVialItem.isMixed(in);
        // Only the id is read from the input's `cwe_vial` tag; its stored amplifier and duration
        // are discarded and replaced below.
        CompoundTag inVial = in.m_41783_().m_128469_("cwe_vial");
        String id = inVial.m_128461_("id");

        ItemStack out;
        int newDur;
        // For example, a high vial yields a stack of 3 mid vials with duration `MID_T`, and a mid
        // vial yields 3 low vials with `LOW_T`; any other item returns empty.
        if (in.m_41720_()==ModItems.POTION_VIAL_HIGH.get()){ out=new ItemStack(ModItems.POTION_VIAL_MID.get(), 3); newDur=PotionVialItem.MID_T; }
        else if (in.m_41720_()==ModItems.POTION_VIAL_MID.get()){ out=new ItemStack(ModItems.POTION_VIAL_LOW.get(), 3); newDur=PotionVialItem.LOW_T; }
        else return ItemStack.f_41583_;

        // mixed vials keep 200 extra ticks of duration
        if (mixed) newDur += PotionVialItem.MIX_BONUS_T;

        int amp = isSlowness(id) ? 1 : 0;
        CompoundTag payload = new CompoundTag();
        payload.m_128359_("id", id);
        payload.m_128405_("amp", amp);
        // The max keeps the stored duration at least 1 even if the tier constant plus bonus is
        // zero or negative.
        payload.m_128405_("dur", Math.max(1, newDur));

        out.m_41784_().m_128365_("cwe_vial", payload);
        // The splash flag is written as false explicitly, so the output never inherits splash
        // state.
        out.m_41784_().m_128379_("splash", false);
        if (mixed) out.m_41784_().m_128379_("cwe_vial_mixed", true);
        return out;
    }

    /**
     * Accepts any grid with at least one slot, since the recipe needs only a single item.
     */
    @Override public boolean m_8004_(int w,int h){ return w*h>=1; }
    @Override public RecipeSerializer<?> m_7707_(){ return ModRecipeSerializers.VIAL_DEMOTION.get(); }
    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access){ return assemble(container, access); }
    @Override public boolean m_5818_(CraftingContainer container, Level level){ return matches(container, level); }
}
