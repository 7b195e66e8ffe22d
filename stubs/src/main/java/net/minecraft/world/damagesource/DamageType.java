/* Stand-in for Minecraft's DamageType, written from the mod's calls. */
package net.minecraft.world.damagesource;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A kind of damage: its message id, whether it goes through invulnerability, and its registry holder. */
public class DamageType {
    static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));
    private final String msgId;
    private final boolean bypassesInvulnerability;
    private final Holder<DamageType> holder;

    public DamageType(ResourceLocation id, String msgId, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.bypassesInvulnerability = bypassesInvulnerability;
        ResourceKey<DamageType> key = ResourceKey.m_135785_(REGISTRY, id);
        this.holder = new Holder<>() {
            // value
            public DamageType m_203334_() { return DamageType.this; }

            // unwrapKey
            public Optional<ResourceKey<DamageType>> m_203543_() { return Optional.of(key); }
        };
    }

    public String msgId() { return msgId; }

    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    public Holder<DamageType> holder() { return holder; }
}
