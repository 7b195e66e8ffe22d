/* Stand-in for Minecraft's BlockEntity, written from the mod's calls. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra state held at one block position of a level. */
public class BlockEntity {
    private final BlockPos pos;
    private final BlockState state;
    private Level level;

    public BlockEntity(BlockPos pos, BlockState state) {
        this.pos = pos;
        this.state = state;
    }

    // getBlockPos
    public BlockPos m_58899_() { return pos; }

    // getBlockState
    public BlockState m_58900_() { return state; }

    // getLevel
    public Level m_58904_() { return level; }

    public void setLevel(Level level) { this.level = level; }
}
