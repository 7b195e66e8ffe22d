/* Stand-in for Minecraft's BuiltInRegistries, written from the mod's calls. */
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;

/** The registries themselves; Forge's ForgeRegistries are the same objects. */
public class BuiltInRegistries {
    // BLOCK
    public static final MappedRegistry<net.minecraft.world.level.block.Block> f_256975_ = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<net.minecraft.world.level.block.Block> BLOCK = f_256975_;
    // ITEM
    public static final MappedRegistry<net.minecraft.world.item.Item> f_257033_ = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<net.minecraft.world.item.Item> ITEM = f_257033_;
    // MOB_EFFECT
    public static final MappedRegistry<net.minecraft.world.effect.MobEffect> f_256974_ = new MappedRegistry<>(Registries.MOB_EFFECT);
    public static final MappedRegistry<net.minecraft.world.effect.MobEffect> MOB_EFFECT = f_256974_;
    // PARTICLE_TYPE
    public static final MappedRegistry<net.minecraft.core.particles.ParticleType<?>> f_257034_ = new MappedRegistry<>(Registries.PARTICLE_TYPE);
    public static final MappedRegistry<net.minecraft.core.particles.ParticleType<?>> PARTICLE_TYPE = f_257034_;
    // SOUND_EVENT
    public static final MappedRegistry<net.minecraft.sounds.SoundEvent> f_256894_ = new MappedRegistry<>(Registries.SOUND_EVENT);
    public static final MappedRegistry<net.minecraft.sounds.SoundEvent> SOUND_EVENT = f_256894_;
    // POTION
    public static final MappedRegistry<net.minecraft.world.item.alchemy.Potion> f_256980_ = new MappedRegistry<>(Registries.POTION);
    public static final MappedRegistry<net.minecraft.world.item.alchemy.Potion> POTION = f_256980_;
    // ENTITY_TYPE
    public static final MappedRegistry<net.minecraft.world.entity.EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<net.minecraft.world.entity.EntityType<?>> ENTITY_TYPE = f_256780_;
    // MENU
    public static final MappedRegistry<net.minecraft.world.inventory.MenuType<?>> f_256818_ = new MappedRegistry<>(Registries.MENU);
    public static final MappedRegistry<net.minecraft.world.inventory.MenuType<?>> MENU = f_256818_;
    // RECIPE_SERIALIZER
    public static final MappedRegistry<net.minecraft.world.item.crafting.RecipeSerializer<?>> f_256769_ = new MappedRegistry<>(Registries.RECIPE_SERIALIZER);
    public static final MappedRegistry<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECIPE_SERIALIZER = f_256769_;
    // CREATIVE_MODE_TAB
    public static final MappedRegistry<net.minecraft.world.item.CreativeModeTab> f_279662_ = new MappedRegistry<>(Registries.CREATIVE_MODE_TAB);
    public static final MappedRegistry<net.minecraft.world.item.CreativeModeTab> CREATIVE_MODE_TAB = f_279662_;

    /** The registry under a key, for the loader. */
    public static MappedRegistry<?> byKey(net.minecraft.resources.ResourceKey<?> key) {
        // Minecraft's BuiltInRegistries has no such method and holds far more registries; this
        // stub knows only these ten keys, matches them by reference and returns null for any
        // other.
        if (key == Registries.BLOCK) return BLOCK;
        if (key == Registries.ITEM) return ITEM;
        if (key == Registries.MOB_EFFECT) return MOB_EFFECT;
        if (key == Registries.PARTICLE_TYPE) return PARTICLE_TYPE;
        if (key == Registries.SOUND_EVENT) return SOUND_EVENT;
        if (key == Registries.POTION) return POTION;
        if (key == Registries.ENTITY_TYPE) return ENTITY_TYPE;
        if (key == Registries.MENU) return MENU;
        if (key == Registries.RECIPE_SERIALIZER) return RECIPE_SERIALIZER;
        if (key == Registries.CREATIVE_MODE_TAB) return CREATIVE_MODE_TAB;
        return null;
    }
}
