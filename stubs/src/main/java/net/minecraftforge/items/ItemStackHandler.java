/* Stand-in for Forge's ItemStackHandler, written from the mod's calls. */
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/** An array of stacks, saved as {Items:[{Slot, id, Count, tag}], Size}. */
public class ItemStackHandler implements IItemHandler {
    protected ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // A null stack becomes ItemStack.EMPTY in this stub, unlike Forge, whose
        // NonNullList-backed handler throws on null.
        stacks[slot] = stack == null ? ItemStack.EMPTY : stack;
        onContentsChanged(slot);
    }

    /** Called after a slot changed; subclasses hook in here. */
    protected void onContentsChanged(int slot) {}

    public CompoundTag serializeNBT() {
        ListTag list = new ListTag();
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) continue;
            CompoundTag t = new CompoundTag();
            t.putInt("Slot", i);
            list.add(stacks[i].save(t));
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put("Items", list);
        nbt.putInt("Size", stacks.length);
        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        stacks = new ItemStack[nbt.contains("Size", 3) ? nbt.getInt("Size") : stacks.length];
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag list = nbt.getList("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            int slot = t.getInt("Slot");
            if (slot >= 0 && slot < stacks.length) stacks[slot] = ItemStack.of(t);
        }
    }
}
