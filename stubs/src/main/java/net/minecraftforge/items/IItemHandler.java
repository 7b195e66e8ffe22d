/* Stand-in for Forge's IItemHandler, written from the mod's calls. */
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** A numbered set of item slots. */
public interface IItemHandler {
    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
