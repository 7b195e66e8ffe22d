/* Stand-in for Minecraft's InventoryMenu, written from the mod's calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own inventory menu; menu slot i is inventory slot i (0-8 hotbar, 9-35 main, 36-39 armour, 40 offhand). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inv, boolean active, Player owner) {
        super(null, 0);
        for (int i = 0; i < inv.m_6643_(); i++) m_38897_(new Slot(inv, i, 0, 0));
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    /** Shift-click moves between the hotbar and the main rows. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        ItemStack st = slot.m_7993_();
        ItemStack before = st.m_41777_();
        boolean moved = index < 9 ? m_38903_(st, 9, 36, false) : m_38903_(st, 0, 9, false);
        if (!moved) return ItemStack.EMPTY;
        if (st.m_41619_()) slot.m_5852_(ItemStack.EMPTY);
        else slot.m_6654_();
        return before;
    }
}
