/* Stand-in for Minecraft's ClipContext, written from the mod's calls. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another, and which blocks and fluids stop it. */
public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }

    final Vec3 from;
    final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    /** Whether the ray stops at a block in this state: colliding blocks (or any outline), and water unless fluids are ignored. */
    boolean hits(BlockState s) {
        if (!s.m_60819_().isEmpty()) return fluid != Fluid.NONE;
        if (block == Block.OUTLINE || block == Block.VISUAL) return !s.m_60795_();
        return s.blocksMotion();
    }
}
