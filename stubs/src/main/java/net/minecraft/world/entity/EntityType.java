/* Stand-in for Minecraft's EntityType, written from the mod's calls. */
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;

/** A kind of entity: how to make one, its category and size. */
public class EntityType<T extends Entity> {
    /**
     * Tracking ranges and update intervals stay at the builder defaults here; Minecraft sets its
     * own for each of these types, such as 32 chunks and 2 ticks for players.
     */
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>m_20704_(ItemEntity::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<ThrownPotion> POTION = vanilla("potion", Builder.<ThrownPotion>m_20704_(ThrownPotion::new, MobCategory.MISC).m_20699_(0.25f, 0.25f));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = vanilla("area_effect_cloud", Builder.<AreaEffectCloud>m_20704_(AreaEffectCloud::new, MobCategory.MISC).m_20699_(6f, 0.5f));
    public static final EntityType<Player> PLAYER = vanilla("player", new Builder<Player>(null, MobCategory.MISC).m_20699_(0.6f, 1.8f));

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final int trackingRange;
    private final int updateInterval;
    private final String id;

    private EntityType(Builder<T> b, String id) {
        factory = b.factory;
        category = b.category;
        width = b.width;
        height = b.height;
        trackingRange = b.trackingRange;
        updateInterval = b.updateInterval;
        this.id = id;
    }

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> b) {
        return BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation(name), b.m_20712_(name));
    }

    /** A new entity of this type in the level (null for players, which are made by the server). */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    public int clientTrackingRange() { return trackingRange; }

    public int updateInterval() { return updateInterval; }

    /**
     * Gives the bare id passed to build; Minecraft's gives the translation key, such as
     * entity.minecraft.item.
     */
    @Override
    public String toString() { return id; }

    /** Makes an entity of a type in a level. */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private int trackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        // of
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        // sized
        public Builder<T> m_20699_(float w, float h) {
            width = w;
            height = h;
            return this;
        }

        // clientTrackingRange (in chunks)
        public Builder<T> m_20702_(int range) {
            trackingRange = range;
            return this;
        }

        // updateInterval (ticks between position updates)
        public Builder<T> m_20717_(int ticks) {
            updateInterval = ticks;
            return this;
        }

        // build, under this id
        public EntityType<T> m_20712_(String id) { return new EntityType<>(this, id); }
    }
}
