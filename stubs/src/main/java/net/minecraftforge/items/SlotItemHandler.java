/* Stand-in for Forge's SlotItemHandler, written from the mod's calls. */
package net.minecraftforge.items;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A menu slot over one slot of an item handler. */
public class SlotItemHandler extends Slot {
    private final IItemHandler handler;
    private final int slot;

    public SlotItemHandler(IItemHandler handler, int slot, int x, int y) {
        super(new SimpleContainer(0), slot, x, y);
        this.handler = handler;
        this.slot = slot;
    }

    @Override
    public ItemStack m_7993_() { return handler.getStackInSlot(slot); }

    @Override
    public void m_5852_(ItemStack stack) {
        handler.setStackInSlot(slot, stack);
        m_6654_();
    }
}
