/* Stand-in for Minecraft's BlockParticleOption, written from the mod's calls. */
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/** A particle showing a block state (e.g. block breaking bits). */
public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;
    private final BlockState state;

    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
        this.state = state;
    }

    @Override
    public ParticleType<?> m_6012_() { return type; }

    @Override
    public String toString() { return type + " " + state; }
}
