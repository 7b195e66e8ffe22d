/* Stand-in for Minecraft's BlockItem, written from the mod's calls. */
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

/** The item form of a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties props) {
        super(props);
        this.block = block;
    }

    public Block getBlock() { return block; }
}
