/* Stand-in for Minecraft's Slot, written from the mod's calls. */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a view of one container slot at a screen position. */
public class Slot {
    public final Container container;
    private final int slot;
    /** Position in its menu, set by addSlot. */
    public int index;
    // x
    public final int f_40220_;
    // y
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    // getItem
    public ItemStack m_7993_() { return container.m_8020_(slot); }

    // hasItem
    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    // set (and mark changed)
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    // setChanged
    public void m_6654_() { container.m_6596_(); }

    // mayPlace
    public boolean m_5857_(ItemStack stack) { return true; }

    // mayPickup
    public boolean m_8010_(Player player) { return true; }

    // onTake: the taken stack leaves the slot's container marked changed
    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }
}
