/* Stand-in for Minecraft's Inventory, written from the mod's calls. */
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's items: slots 0-35 main (0-8 hotbar), 36-39 armour (feet to head), 40 offhand. */
public class Inventory implements Container {
    // items
    public final List<ItemStack> f_35974_ = filled(36);
    // armor
    public final List<ItemStack> f_35975_ = filled(4);
    // offhand
    public final List<ItemStack> f_35976_ = filled(1);
    /** The selected hotbar slot (0-8). */
    public int selected;
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    private static List<ItemStack> filled(int n) {
        ItemStack[] a = new ItemStack[n];
        Arrays.fill(a, ItemStack.EMPTY);
        return Arrays.asList(a);
    }

    /** The list holding a whole-inventory slot, and the slot within it. */
    private List<ItemStack> part(int slot) { return slot < 36 ? f_35974_ : slot < 40 ? f_35975_ : f_35976_; }

    private int within(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }

    @Override
    public int m_6643_() { return 41; }

    @Override
    public ItemStack m_8020_(int slot) { return slot < 0 || slot >= 41 ? ItemStack.EMPTY : part(slot).get(within(slot)); }

    @Override
    public void m_6836_(int slot, ItemStack stack) { part(slot).set(within(slot), stack == null ? ItemStack.EMPTY : stack); }

    /** Each non-empty slot as a stack compound with its "Slot" number; returns the list. */
    public ListTag save(ListTag list) {
        for (int i = 0; i < m_6643_(); i++) {
            if (m_8020_(i).m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("Slot", i);
            list.add(m_8020_(i).save(t));
        }
        return list;
    }

    /** Empties the inventory, then puts back the stacks save wrote. */
    public void load(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getInt("Slot");
            if (slot >= 0 && slot < m_6643_()) m_6836_(slot, ItemStack.of(t));
        }
    }

    // add: tops up matching stacks in the main slots, then fills empty ones; true when all of it fit
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int i = 0; i < 36 && !stack.m_41619_(); i++) {
                ItemStack in = f_35974_.get(i);
                if (pass == 0 && !in.m_41619_() && ItemStack.isSameItemSameTags(in, stack)) {
                    int n = Math.min(stack.m_41613_(), in.getMaxStackSize() - in.m_41613_());
                    in.grow(Math.max(0, n));
                    stack.m_41774_(Math.max(0, n));
                } else if (pass == 1 && in.m_41619_()) {
                    f_35974_.set(i, stack.split(stack.getMaxStackSize()));
                }
            }
        }
        return stack.m_41619_();
    }
}
