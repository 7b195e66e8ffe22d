/* Stand-in for Minecraft's DamageSource, written from the mod's calls. */
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

/** One instance of damage: its type, the entity that caused it and the one that struck (a projectile, say). */
public class DamageSource {
    private final DamageType type;
    private final Entity causing;
    private final Entity direct;

    public DamageSource(DamageType type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    // getEntity: who caused it
    public Entity m_7639_() { return causing; }

    public Entity getEntity() { return m_7639_(); }

    // getDirectEntity: what struck
    public Entity m_7640_() { return direct; }

    // typeHolder
    public Holder<DamageType> m_269150_() { return type.holder(); }

    public DamageType type() { return type; }

    public String getMsgId() { return type.msgId(); }

    public boolean bypassesInvulnerability() { return type.bypassesInvulnerability(); }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
