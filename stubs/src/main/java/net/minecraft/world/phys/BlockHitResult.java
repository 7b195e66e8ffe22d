/* Stand-in for Minecraft's BlockHitResult, written from the mod's calls. */
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray's hit on a block face, or its miss (type MISS, at the ray's end). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean miss;

    /** A hit; inside says the ray started inside the block (not kept: nothing asks). */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        this(false, location, direction, blockPos);
    }

    private BlockHitResult(boolean miss, Vec3 location, Direction direction, BlockPos blockPos) {
        super(location);
        this.miss = miss;
        this.direction = direction;
        this.blockPos = blockPos;
    }

    // miss: a miss ending at location
    public static BlockHitResult m_82426_(Vec3 location, Direction direction, BlockPos blockPos) {
        return new BlockHitResult(true, location, direction, blockPos);
    }

    @Override
    public Type m_6662_() { return miss ? Type.MISS : Type.BLOCK; }

    // getBlockPos
    public BlockPos m_82425_() { return blockPos; }

    // getDirection: the face that was hit
    public Direction m_82434_() { return direction; }
}
