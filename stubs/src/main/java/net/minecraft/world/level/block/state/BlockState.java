/* Stand-in for Minecraft's BlockState, written from the mod's calls. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

/** The one state of a block (these blocks have no state properties); every block is a full cube. */
public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    private BlockBehaviour.Properties p() { return block.properties(); }

    // getBlock
    public Block m_60734_() { return block; }

    // is
    public boolean m_60713_(Block b) { return block == b; }

    // isAir
    public boolean m_60795_() { return p().air; }

    // canBeReplaced
    public boolean m_247087_() { return p().replaceable; }

    // getDestroySpeed: the hardness, -1 for unbreakable
    public float m_60800_(Level level, BlockPos pos) { return p().destroyTime; }

    // canOcclude
    public boolean m_60815_() { return p().canOcclude; }

    // a solid full cube at pos: collides and occludes
    public boolean m_60804_(Level level, BlockPos pos) { return p().hasCollision && p().canOcclude; }

    // getFluidState
    public FluidState m_60819_() { return p().liquid ? FluidState.WATER : FluidState.EMPTY; }

    public boolean blocksMotion() { return p().hasCollision && !p().air; }

    @Override
    public String toString() { return "Block{" + block + "}"; }
}
