/*
 * Holds the mod's block register and its one block, a gravestone built with a stone-like sound,
 * the hardness and resistance pair that keeps it from being mined or blown up, and the push
 * reaction PushReaction.IGNORE.
 */
package com.brarilin.dorlero.registry;

import com.brarilin.dorlero.block.GravestoneBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block registry.
 */
public final class ModBlocks {

    private ModBlocks() {}

    /**
     * Only the supplier passed to register runs at registration time, so GravestoneBlock is
     * constructed when the block registry is filled, not when this class loads.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "dorlero");

    /**
     * Gravestone block.
     */
    public static final RegistryObject<Block> GRAVESTONE = BLOCKS.register(
            "gravestone",
            () -> new GravestoneBlock(BlockBehaviour.Properties.m_284310_()
                    .m_60955_()
                    .m_60910_()
                    .m_60918_(SoundType.f_56742_)
                    // Hardness -1 + effectively-infinite blast resistance →
                    // unbreakable via vanilla mining / explosions.
                    .m_60913_(-1.0F, 3_600_000.0F)
                    .m_278166_(PushReaction.IGNORE)));
}
