/*
 * An immutable axis-aligned box of block positions in one dimension, tagged with a name and a
 * LootPolicy. fromCorners builds it from any two opposite corners, and contains tests membership
 * with inclusive bounds. toTag and fromTag convert it to and from NBT, as used by
 * NoLootRegionData's save and load.
 */
package com.brarilin.dorlero.loot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record RegionBox(String name, ResourceKey<Level> dimension, BlockPos min, BlockPos max, LootPolicy policy) {

    public boolean contains(ResourceKey<Level> dim, BlockPos p) {
        // A position in another dimension never matches, even at identical coordinates.
        if (!dim.equals(dimension)) return false;
        // Bounds are inclusive on every component and rely on min not exceeding max, which
        // fromCorners ensures. For example, min (0,0,0) and max (2,2,2) contain (2,1,0) but not
        // (3,1,0).
        return p.m_123341_() >= min.m_123341_() && p.m_123341_() <= max.m_123341_()
                && p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_()
                && p.m_123343_() >= min.m_123343_() && p.m_123343_() <= max.m_123343_();
    }

    public static RegionBox fromCorners(String name, ResourceKey<Level> dim, BlockPos a, BlockPos b, LootPolicy policy) {
        // Per-component min and max sort the corners. For example, a (5,70,-3) and b (1,60,4) give
        // min (1,60,-3) and max (5,70,4).
        BlockPos min = new BlockPos(Math.min(a.m_123341_(), b.m_123341_()), Math.min(a.m_123342_(), b.m_123342_()), Math.min(a.m_123343_(), b.m_123343_()));
        BlockPos max = new BlockPos(Math.max(a.m_123341_(), b.m_123341_()), Math.max(a.m_123342_(), b.m_123342_()), Math.max(a.m_123343_(), b.m_123343_()));
        return new RegionBox(name, dim, min, max, policy);
    }

    public CompoundTag toTag() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("name", name);
        // The dimension is stored as the string of its m_135782_ value, which fromTag parses back
        // into a ResourceLocation.
        t.m_128359_("dim", dimension.m_135782_().toString());
        t.m_128365_("min", NbtUtils.m_129224_(min));
        t.m_128365_("max", NbtUtils.m_129224_(max));
        t.m_128359_("policy", policy.name());
        return t;
    }

    public static RegionBox fromTag(CompoundTag t) {
        String name = t.m_128461_("name");
        ResourceLocation loc = new ResourceLocation(t.m_128461_("dim"));
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, loc);
        BlockPos min = NbtUtils.m_129239_(t.m_128469_("min"));
        BlockPos max = NbtUtils.m_129239_(t.m_128469_("max"));
        // A missing or unrecognised policy falls back to VANILLA, unlike policyAt's FULL default.
        // valueOf needs the exact enum name, so "full" also becomes VANILLA.
        LootPolicy policy = LootPolicy.VANILLA;
        if (t.m_128441_("policy")) {
            try { policy = LootPolicy.valueOf(t.m_128461_("policy")); } catch (Exception ignored) {}
        }
        return new RegionBox(name, dim, min, max, policy);
    }
}
