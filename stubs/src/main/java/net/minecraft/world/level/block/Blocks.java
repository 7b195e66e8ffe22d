/* Stand-in for Minecraft's Blocks, written from the mod's calls. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;

/** The game's blocks the mod names, plus STONE and WATER for the flat world. */
public class Blocks {
    // AIR
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_60955_().air().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    /**
     * A plain Block with a water fluid state, unlike Minecraft's water, which is a LiquidBlock
     * that flows.
     */
    public static final Block WATER = register("water", new Block(Properties.m_284310_().m_60910_().m_60955_().replaceable().liquid().m_60913_(100F, 100F)));
    // DIRT
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    // BEDROCK
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1F, 3600000F)));
    // OBSIDIAN
    public static final Block f_50080_ = register("obsidian", new Block(Properties.m_284310_().m_60913_(50F, 1200F)));
    // ICE
    public static final Block f_50126_ = register("ice", new Block(Properties.m_284310_().m_60955_().m_60913_(0.5F, 0.5F)));
    // PACKED_ICE
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60913_(0.5F, 0.5F)));
    // FROSTED_ICE: melts back to water when its scheduled tick comes
    public static final Block f_50449_ = register("frosted_ice", new Block(Properties.m_284310_().m_60955_().m_60913_(0.5F, 0.5F)) {
        // Melts to water on the first due tick, unlike Minecraft's frosted ice, which ages in
        // stages and melts only with enough light.
        @Override
        public void tick(BlockState state, ServerLevel level, BlockPos pos) { level.m_46597_(pos, WATER.m_49966_()); }
    });
    // CHEST: holds a 27-slot ChestBlockEntity
    public static final Block f_50087_ = register("chest", new Block(Properties.m_284310_().m_60955_().m_60913_(2.5F, 2.5F)) {
        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); }
    });

    private static Block register(String id, Block b) { return BuiltInRegistries.BLOCK.register(new ResourceLocation(id), b); }
}
