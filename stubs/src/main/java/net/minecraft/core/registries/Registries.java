/* Stand-in for Minecraft's Registries (the registry keys), written from the mod's calls. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The keys of the registries; the registration order of the loader follows ORDER. */
public class Registries {
    // DIMENSION
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension"));
    /**
     * Each key is reachable under both its SRG field name and its mapped name, which share one
     * object, whereas Minecraft's class carries only one of the two names in a given runtime and
     * far more keys.
     */
    public static final ResourceKey<Registry<Level>> DIMENSION = f_256858_;
    // BLOCK
    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> f_256975_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    public static final ResourceKey<Registry<net.minecraft.world.level.block.Block>> BLOCK = f_256975_;
    // ITEM
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> f_257033_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    public static final ResourceKey<Registry<net.minecraft.world.item.Item>> ITEM = f_257033_;
    // MOB_EFFECT
    public static final ResourceKey<Registry<net.minecraft.world.effect.MobEffect>> f_256974_ = ResourceKey.m_135788_(new ResourceLocation("mob_effect"));
    public static final ResourceKey<Registry<net.minecraft.world.effect.MobEffect>> MOB_EFFECT = f_256974_;
    // PARTICLE_TYPE
    public static final ResourceKey<Registry<net.minecraft.core.particles.ParticleType<?>>> f_257034_ = ResourceKey.m_135788_(new ResourceLocation("particle_type"));
    public static final ResourceKey<Registry<net.minecraft.core.particles.ParticleType<?>>> PARTICLE_TYPE = f_257034_;
    // SOUND_EVENT
    public static final ResourceKey<Registry<net.minecraft.sounds.SoundEvent>> f_256840_ = ResourceKey.m_135788_(new ResourceLocation("sound_event"));
    public static final ResourceKey<Registry<net.minecraft.sounds.SoundEvent>> SOUND_EVENT = f_256840_;
    // POTION
    public static final ResourceKey<Registry<net.minecraft.world.item.alchemy.Potion>> f_256973_ = ResourceKey.m_135788_(new ResourceLocation("potion"));
    public static final ResourceKey<Registry<net.minecraft.world.item.alchemy.Potion>> POTION = f_256973_;
    // ENTITY_TYPE
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("entity_type"));
    public static final ResourceKey<Registry<net.minecraft.world.entity.EntityType<?>>> ENTITY_TYPE = f_256939_;
    // MENU
    public static final ResourceKey<Registry<net.minecraft.world.inventory.MenuType<?>>> f_256798_ = ResourceKey.m_135788_(new ResourceLocation("menu"));
    public static final ResourceKey<Registry<net.minecraft.world.inventory.MenuType<?>>> MENU = f_256798_;
    // RECIPE_SERIALIZER
    public static final ResourceKey<Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>>> f_256764_ = ResourceKey.m_135788_(new ResourceLocation("recipe_serializer"));
    public static final ResourceKey<Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>>> RECIPE_SERIALIZER = f_256764_;
    // CREATIVE_MODE_TAB
    public static final ResourceKey<Registry<net.minecraft.world.item.CreativeModeTab>> f_279569_ = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<Registry<net.minecraft.world.item.CreativeModeTab>> CREATIVE_MODE_TAB = f_279569_;

    /** Blocks before items, as their items may name them; tabs last. */
    public static final java.util.List<ResourceKey<? extends Registry<?>>> ORDER = java.util.List.of(BLOCK, ITEM, MOB_EFFECT, PARTICLE_TYPE, SOUND_EVENT, POTION, ENTITY_TYPE, MENU, RECIPE_SERIALIZER, CREATIVE_MODE_TAB);
}
