/* Stand-in for Minecraft's OwnableEntity, written from the mod's calls. */
package net.minecraft.world.entity;

/** An entity that a living entity owns (a tamed animal). */
public interface OwnableEntity {
    // getOwner
    LivingEntity m_269323_();
}
