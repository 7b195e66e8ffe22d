/*
 * Turns an aura compound tag into one particle option for the client, or null when nothing usable
 * is described. buildOptions checks a nested "particle_spec" compound first, then a fixed sequence
 * of flat keys. It passes each found value to one of four helpers: simple looks up a registered
 * particle type, item and block wrap a registry entry in an item or block particle, and dust
 * clamps color and size before building a dust particle. The first matching branch returns, so key
 * order decides which shape wins when a tag carries several.
 */
package com.brarilin.dorlero.client.aura;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Factory that builds particle options from aura NBT data.
 * It does not register any particle types itself.
 */
public final class ClientAuraParticles {
    private ClientAuraParticles() {}

    /**
     * Build ParticleOptions from an aura NBT payload.
     * Supports a few shapes:
     *  1) "particle_spec": { kind="simple", id="minecraft:flame" }
     *  2) "particle_spec": { kind="dust", r,g,b, scale }
     *  3) "particle_spec": { kind="item_echo", item="minecraft:echo_shard" } -> item particle of that item
     *  4) "particle_spec": { kind="block_echo", block="minecraft:obsidian" } -> block particle of that block
     *  5) Flat keys: "particle", "item", "block", "dust", or dust color floats.
     */
    public static ParticleOptions buildOptions(CompoundTag aura) {
        // A null tag yields no particle rather than an exception, so callers need only one null
        // check on the result.
        if (aura == null) return null;

        // 10 = compound tag type
        if (aura.m_128425_("particle_spec", 10)) {
            CompoundTag spec = aura.m_128469_("particle_spec");
            // A missing or unrecognized kind matches no branch below, and control falls through to
            // the flat keys.
            String kind = spec.m_128461_("kind");

            // A recognized kind returns its helper's result directly, even when that is null, so
            // flat keys are never consulted once the kind matches.
            if ("simple".equals(kind)) {
                String id = spec.m_128461_("id");
                return simple(id);
            } else if ("dust".equals(kind)) {
                // Missing color or scale entries read as 0, so {kind="dust", r=1} becomes pure red
                // with scale clamped up to 0.01.
                return dust(
                        spec.m_128457_("r"),
                        spec.m_128457_("g"),
                        spec.m_128457_("b"),
                        spec.m_128457_("scale")
                );
            } else if ("item_echo".equals(kind)) {
                String itemId = spec.m_128461_("item");
                return item(itemId);
            } else if ("block_echo".equals(kind)) {
                String blockId = spec.m_128461_("block");
                return block(blockId);
            }
        }

        // Flat fallback keys (8 = string tag type); a particle that needs options goes on to its own keys:
        if (aura.m_128425_("particle", 8) && simple(aura.m_128461_("particle")) != null) {
            return simple(aura.m_128461_("particle"));
        }
        if (aura.m_128425_("item", 8)) {
            return item(aura.m_128461_("item"));
        }
        if (aura.m_128425_("block", 8)) {
            return block(aura.m_128461_("block"));
        }
        if (aura.m_128425_("dust", 10)) {
            CompoundTag d = aura.m_128469_("dust");
            return dust(
                    d.m_128457_("r"), d.m_128457_("g"), d.m_128457_("b"), d.m_128457_("scale")
            );
        }
        // Only dust_r gates this branch; absent dust_g, dust_b or dust_scale read as 0, e.g.
        // dust_r=0.5 alone gives color (0.5, 0, 0) at scale 0.01.
        if (aura.m_128441_("dust_r")) return dust(aura.m_128457_("dust_r"), aura.m_128457_("dust_g"), aura.m_128457_("dust_b"), aura.m_128457_("dust_scale"));
        // Dust as flat r,g,b,scale floats, preferring the d-prefixed keys:
        if (aura.m_128441_("dr") || aura.m_128441_("r")) {
            // Each channel independently prefers its d-prefixed key, so dr=1 with g=0.5 mixes both
            // naming styles into (1, 0.5, b).
            float r = aura.m_128441_("dr") ? aura.m_128457_("dr") : aura.m_128457_("r");
            float g = aura.m_128441_("dg") ? aura.m_128457_("dg") : aura.m_128457_("g");
            float b = aura.m_128441_("db") ? aura.m_128457_("db") : aura.m_128457_("b");
            float s = aura.m_128441_("ds") ? aura.m_128457_("ds") : aura.m_128457_("scale");
            return dust(r, g, b, s);
        }

        return null; // no particles
    }

    // --- Helpers ---

    private static ParticleOptions simple(String id) {
        if (id == null || id.isEmpty()) return null;
        // tryParse returns null for a malformed id instead of throwing, which is why each helper
        // checks rl before the registry lookup.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null) return null;
        ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(rl);
        // Only parameterless particle types are their own ParticleOptions; types that need data,
        // such as dust, item or block, fail this check and give null.
        if (type instanceof SimpleParticleType spt) return spt;
        return null;
    }

    private static ParticleOptions item(String itemId) {
        if (itemId == null || itemId.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(itemId);
        if (rl == null) return null;
        Item it = BuiltInRegistries.f_257033_.m_7745_(rl);
        if (it == null) return null;
        // The particle carries a one-item stack of the looked-up item.
        return new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(it));
    }

    private static ParticleOptions block(String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        ResourceLocation rl = ResourceLocation.m_135820_(blockId);
        if (rl == null) return null;
        Block b = BuiltInRegistries.f_256975_.m_7745_(rl);
        if (b == null) return null;
        // Only the block's default state is used, so properties such as facing cannot be chosen
        // from NBT.
        BlockState state = b.m_49966_();
        return new BlockParticleOption(ParticleTypes.f_123794_, state);
    }

    private static ParticleOptions dust(float r, float g, float b, float scale) {
        // clamp
        r = clamp(r, 0f, 1f);
        g = clamp(g, 0f, 1f);
        b = clamp(b, 0f, 1f);
        scale = clamp(scale, 0.01f, 4f);
        return new DustParticleOptions(new Vector3f(r, g, b), scale);
    }

    private static float clamp(float v, float lo, float hi) {
        // A NaN input fails both comparisons and is returned unchanged.
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
