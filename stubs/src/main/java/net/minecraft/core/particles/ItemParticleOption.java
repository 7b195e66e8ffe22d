/* Stand-in for Minecraft's ItemParticleOption, written from the mod's calls. */
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** A particle showing an item stack. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    @Override
    public ParticleType<?> m_6012_() { return type; }

    @Override
    public String toString() { return type + " " + stack; }
}
