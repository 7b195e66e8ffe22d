/* Stand-in for Minecraft's Block, written from the mod's calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A block type; its single state is its default state. */
public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultState = new BlockState(this);

    public Block(Properties properties) { super(properties); }

    public Properties properties() { return properties; }

    // defaultBlockState
    public BlockState m_49966_() { return defaultState; }

    // asItem: the BlockItem registered for this block, else air
    @Override
    public Item m_5456_() {
        for (Item i : BuiltInRegistries.ITEM) if (i instanceof BlockItem b && b.getBlock() == this) return i;
        return Items.AIR;
    }

    /** The block entity a newly placed block brings, if any. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /** A tick scheduled by the level came due; plain blocks don't change. */
    public void tick(BlockState state, ServerLevel level, BlockPos pos) { }

    @Override
    public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.m_7981_(this)); }
}
