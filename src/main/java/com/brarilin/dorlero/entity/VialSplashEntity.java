/*
 * A thrown projectile carries a copy of a vial stack and, on impact, applies the effect stored
 * under that stack's cwe_vial tag to living entities within three blocks. The duration shrinks
 * with distance from the impact point. The constructor that takes an owner stores the payload. The
 * level-only constructor leaves it as ItemStack.f_41583_, which must still pass
 * PotionVialItem.isConfigured before anything is applied. In every shown impact path the
 * projectile removes itself, so each one resolves once.
 */
package com.brarilin.dorlero.entity;

import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.item.PotionVialItem;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.network.NetworkHooks;

public class VialSplashEntity extends ThrowableItemProjectile {
    private ItemStack payload = ItemStack.f_41583_;

    public VialSplashEntity(EntityType<? extends VialSplashEntity> type, Level level) {
        super(type, level);
    }

    public VialSplashEntity(EntityType<? extends VialSplashEntity> type, Level level,
                            LivingEntity owner, ItemStack vialCopy) {
        super(type, owner, level);
        this.payload = vialCopy;
    }


    @Override
    protected Item m_7881_() {
        return ModItems.POTION_VIAL_HIGH.get();
    }

    @Override
    protected void m_6532_(HitResult res) {
        super.m_6532_(res);
        if (m_9236_().f_46443_) return;

        // An unconfigured payload ends the projectile with no effect and no particles.
        if (!PotionVialItem.isConfigured(payload)) {
            m_146870_();
            return;
        }

        CompoundTag vial = payload.m_41783_().m_128469_("cwe_vial");
        String idStr = vial.m_128461_("id");
        // A negative stored amplifier is raised to 0 and a duration below 1 is raised to 1, so the
        // built effect instance always has usable values.
        int amp = Math.max(0, vial.m_128451_("amp"));
        int dur = Math.max(1, vial.m_128451_("dur"));
        MobEffect eff = BuiltInRegistries.f_256974_.m_7745_(ResourceLocation.m_135820_(idStr));
        // If the registry lookup gives null, the projectile is removed and nothing is applied.
        if (eff == null) { m_146870_(); return; }

        double radius = 3.0;
        AABB box = new AABB(
                this.m_20185_() - radius, this.m_20186_() - radius, this.m_20189_() - radius,
                this.m_20185_() + radius, this.m_20186_() + radius, this.m_20189_() + radius
        );

        // The query box is a cube, so its corners reach past the radius; the distance check below
        // trims the hits to a sphere.
        List<LivingEntity> hits = this.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e.m_6087_());

        for (LivingEntity le : hits) {
            double dist = Math.sqrt(le.m_20275_(this.m_20185_(), this.m_20186_(), this.m_20189_()));
            if (dist > radius) continue;
            double factor = 0.5;
            // Duration falls from half the stored value at the centre to a quarter at the edge.
            // For dur 200: distance 0 gives 200*0.5*1.0 = 100 ticks, 1.5 gives 75, and 3.0 gives
            // 50. The result is never below 1.
            double falloff = 1.0 - (dist / radius) * 0.5;
            int applyDur = Math.max(1, (int)(dur * factor * falloff));
            le.m_7292_(new MobEffectInstance(eff, applyDur, amp));
        }

        if (this.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    15, 0.3, 0.3, 0.3, 0.1);
        }
        m_146870_();
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // The spawn packet comes from NetworkHooks, so clients create the entity on their side.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
