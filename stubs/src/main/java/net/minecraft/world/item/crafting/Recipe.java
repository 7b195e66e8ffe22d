/* Stand-in for Minecraft's Recipe, written from the mod's calls. */
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A recipe over a container of inputs. */
public interface Recipe<C extends Container> {
    // matches
    boolean m_5818_(C container, Level level);

    // assemble
    ItemStack m_5874_(C container, RegistryAccess access);

    // canCraftInDimensions
    boolean m_8004_(int width, int height);

    // getSerializer
    RecipeSerializer<?> m_7707_();
}
