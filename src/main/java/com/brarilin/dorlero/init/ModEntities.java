/*
 * Declares a single projectile entity type, dorlero:shard_splash, whose instances are created
 * through the VialSplashEntity constructor reference. The builder gives it the MISC category and a
 * 0.25 by 0.25 hitbox, and builds it with the same namespaced id string it is registered under.
 */
package com.brarilin.dorlero.init;

import com.brarilin.dorlero.entity.VialSplashEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers entity types for the "dorlero" namespace.
 */
public final class ModEntities {
    /**
     * Holds only static fields and is never instantiated.
     */
    private ModEntities() {}

    /** Entity registry uses ForgeRegistries.ENTITY_TYPES. */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dorlero");

    /** Shard splash projectile. */
    public static final RegistryObject<EntityType<VialSplashEntity>> SHARD_SPLASH =
            ENTITIES.register("shard_splash", () ->
                    EntityType.Builder.<VialSplashEntity>m_20704_(VialSplashEntity::new, MobCategory.MISC)
                            .m_20699_(0.25F, 0.25F)
                            .m_20702_(4)
                            .m_20717_(10)
                            .m_20712_(ResourceLocation.fromNamespaceAndPath("dorlero", "shard_splash").toString()));
}
