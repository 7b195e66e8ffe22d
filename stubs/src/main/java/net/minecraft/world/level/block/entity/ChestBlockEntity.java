/* Stand-in for Minecraft's ChestBlockEntity, written from the mod's calls. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A chest: 27 slots at a position. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    // getContainerSize
    public int m_6643_() { return items.m_6643_(); }

    // getItem
    public ItemStack m_8020_(int slot) { return items.m_8020_(slot); }

    // setItem
    public void m_6836_(int slot, ItemStack stack) { items.m_6836_(slot, stack); }

    // clearContent
    public void m_6211_() { items.m_6211_(); }
}
