/* Stand-in for Minecraft's AbstractContainerMenu, written from the mod's calls. */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** An open menu: its slots, the stack on the cursor, and the client copy it keeps in step. */
public abstract class AbstractContainerMenu {
    // slots
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    /** The client's copy of this menu, if one is open; broadcastChanges copies the slots into it. */
    public AbstractContainerMenu remote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() { return menuType; }

    public ItemStack getCarried() { return carried; }

    // addSlot
    protected Slot m_38897_(Slot slot) {
        slot.index = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    // stillValid
    public abstract boolean m_6875_(Player player);

    // quickMoveStack
    public abstract ItemStack m_7648_(Player player, int index);

    // removed: the stack on the cursor goes back to the player, or drops if it does not fit
    public void m_6877_(Player player) {
        if (carried.m_41619_()) return;
        if (!player.m_150109_().m_36054_(carried)) player.m_36176_(carried, false);
        carried = ItemStack.EMPTY;
    }

    // moveItemStackTo: tops up matching stacks in [start, end), then fills empty slots
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack in = slot.m_7993_();
                int max = stack.getMaxStackSize();
                if (pass == 0 && !in.m_41619_() && ItemStack.isSameItemSameTags(in, stack) && in.m_41613_() < max) {
                    int n = Math.min(stack.m_41613_(), max - in.m_41613_());
                    in.grow(n);
                    stack.m_41774_(n);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && in.m_41619_() && slot.m_5857_(stack)) {
                    slot.m_5852_(stack.split(max));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** A click on a slot: PICKUP picks up, puts down, merges or swaps with the cursor (button 1: half or one); QUICK_MOVE shift-moves. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        ItemStack in = slot.m_7993_();
        if (type == ClickType.QUICK_MOVE) {
            if (slot.m_8010_(player)) m_7648_(player, slotId);
        } else if (carried.m_41619_()) {
            if (!in.m_41619_() && slot.m_8010_(player)) {
                carried = in.split(button == 0 ? in.m_41613_() : (in.m_41613_() + 1) / 2);
                if (in.m_41619_()) slot.m_5852_(ItemStack.EMPTY);
                slot.m_142406_(player, carried);
            }
        } else if (slot.m_5857_(carried)) {
            int want = button == 0 ? carried.m_41613_() : 1;
            if (in.m_41619_()) {
                slot.m_5852_(carried.split(Math.min(want, carried.getMaxStackSize())));
            } else if (ItemStack.isSameItemSameTags(in, carried)) {
                int n = Math.min(want, in.getMaxStackSize() - in.m_41613_());
                if (n > 0) in.grow(carried.split(n).m_41613_());
                slot.m_6654_();
            } else if (slot.m_8010_(player)) {
                slot.m_5852_(carried);
                carried = in;
            }
            if (carried.m_41619_()) carried = ItemStack.EMPTY;
        }
        m_38946_();
    }

    public void broadcastChanges() { m_38946_(); }

    // broadcastChanges: the client copy gets the current slots and cursor
    public void m_38946_() {
        if (remote == null) return;
        for (int i = 0; i < Math.min(f_38839_.size(), remote.f_38839_.size()); i++)
            remote.f_38839_.get(i).m_5852_(f_38839_.get(i).m_7993_().m_41777_());
        remote.carried = carried.m_41777_();
    }
}
