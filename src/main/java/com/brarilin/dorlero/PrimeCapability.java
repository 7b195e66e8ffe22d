/*
 * Declares a Forge capability that stores a primed flag, a weapon UUID, a cooldown end time and a
 * prime expiry time. PrimeData holds these four values and copies them to and from a CompoundTag.
 * Provider owns one PrimeData, hands it out only for PRIME_CAP, and routes Forge's NBT
 * serialization through save and load. onRegisterCaps registers IPrimeData on the mod event bus so
 * that the PRIME_CAP token resolves.
 */
package com.brarilin.dorlero;

import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PrimeCapability {
    public static final ResourceLocation CAP_ID = new ResourceLocation("dorlero", "prime_state");
    /**
     * The anonymous CapabilityToken subclass carries the IPrimeData type; Provider.getCapability
     * compares against this instance by identity.
     */
    public static final Capability<IPrimeData> PRIME_CAP =
        CapabilityManager.get(new CapabilityToken<IPrimeData>(){});

    public interface IPrimeData {
        boolean primed();
        void setPrimed(boolean v);

        UUID primedWeaponUUID();
        void setPrimedWeaponUUID(UUID id);

        long cooldownEnds();
        void setCooldownEnds(long t);

        long primeExpiresAt();
        void setPrimeExpiresAt(long t);

        void save(CompoundTag tag);
        void load(CompoundTag tag);
    }

    public static final class PrimeData implements IPrimeData {
        private boolean primed;
        private UUID weaponId;
        private long cooldownEnds;
        private long primeExpiresAt;

        @Override public boolean primed() { return primed; }
        @Override public void setPrimed(boolean v) { primed = v; }

        @Override public UUID primedWeaponUUID() { return weaponId; }
        @Override public void setPrimedWeaponUUID(UUID id) { weaponId = id; }

        @Override public long cooldownEnds() { return cooldownEnds; }
        @Override public void setCooldownEnds(long t) { cooldownEnds = t; }

        @Override public long primeExpiresAt() { return primeExpiresAt; }
        @Override public void setPrimeExpiresAt(long t) { primeExpiresAt = t; }

        /**
         * The weapon key is written only when an id is set, so load can restore null from its
         * absence; the other three keys are written every time.
         */
        @Override public void save(CompoundTag tag) {
            tag.m_128379_("primed", primed);
            if (weaponId != null) tag.m_128362_("weapon", weaponId);
            tag.m_128356_("cooldownEnds", cooldownEnds);
            tag.m_128356_("primeExpiresAt", primeExpiresAt);
        }
        @Override public void load(CompoundTag tag) {
            primed = tag.m_128471_("primed");
            // A tag without a weapon key clears the id to null instead of keeping the previous
            // value.
            weaponId = tag.m_128441_("weapon") ? tag.m_128342_("weapon") : null;
            cooldownEnds = tag.m_128454_("cooldownEnds");
            primeExpiresAt = tag.m_128454_("primeExpiresAt");
        }
    }

    public static class Provider implements ICapabilitySerializable<CompoundTag> {
        /**
         * Each provider owns exactly one backend, and the LazyOptional wraps that same instance,
         * so callers edit the very object that serializeNBT later saves.
         */
        private final IPrimeData backend = new PrimeData();
        private final LazyOptional<IPrimeData> opt = LazyOptional.of(() -> backend);

        @Override public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // The side argument is ignored; any capability other than PRIME_CAP gets an empty
            // optional.
            return cap == PRIME_CAP ? opt.cast() : LazyOptional.empty();
        }
        /**
         * A fresh tag is built on every call, so the returned tag holds only this backend's keys.
         */
        @Override public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            backend.save(tag);
            return tag;
        }
        @Override public void deserializeNBT(CompoundTag nbt) {
            backend.load(nbt);
        }
    }

    @SubscribeEvent
    public static void onRegisterCaps(RegisterCapabilitiesEvent e) {
        // Registering the interface here, on the MOD bus, lets CapabilityManager link PRIME_CAP to
        // IPrimeData.
        e.register(IPrimeData.class);
    }
}
