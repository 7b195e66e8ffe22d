package brewing;

import com.brarilin.dorlero.init.ModItems;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraftforge.common.brewing.IBrewingRecipe;

/**
 * Lets the High Vial into a brewing stand over a potion (plain, splash, lingering) that is not
 * diluted, or an empty glass bottle, so the stand brews and BrewingEvents sets the results on PotionBrewEvent.Pre.
 * The output is the input unchanged.
 */
public final class HighVialBrewingRecipe implements IBrewingRecipe {

    @Override
    public boolean isInput(ItemStack input) {
        return input.m_41720_() instanceof PotionItem && !BrewingEvents.isDiluted(input) || input.m_41720_() == Items.f_42590_;
    }

    @Override
    public boolean isIngredient(ItemStack ingredient) {
        return ingredient.m_150930_(ModItems.POTION_VIAL_HIGH.get());
    }

    @Override
    public ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        return isInput(input) && isIngredient(ingredient) ? input.m_41777_() : ItemStack.f_41583_;
    }
}
