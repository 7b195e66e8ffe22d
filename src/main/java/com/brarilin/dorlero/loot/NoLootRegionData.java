/*
 * Persists a list of named RegionBox entries in world saved data and answers which LootPolicy
 * applies at a block position. get passes load, the no-argument constructor and DATA_NAME to
 * m_164861_ on the storage of server.m_129783_(). load and m_7176_ convert the list to and from a
 * "regions" NBT list of RegionBox tags. policyAt first asks an external district manager reached
 * only through reflection, then scans the regions in list order, then falls back to FULL. add and
 * remove call m_77762_ after changing the list.
 */
package com.brarilin.dorlero.loot;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.server.ServerLifecycleHooks;

public class NoLootRegionData extends SavedData {
    private static final String DATA_NAME = "al_no_loot_regions";
    /**
     * Order matters: policyAt returns the first region that contains the position, so overlapping
     * regions resolve to the earliest one in the list.
     */
    private final List<RegionBox> regions = new ArrayList<>();

    public static NoLootRegionData get(MinecraftServer server) {
        DimensionDataStorage storage = server.m_129783_().m_8895_();
        return storage.m_164861_(NoLootRegionData::load, NoLootRegionData::new, DATA_NAME);
    }

    private static NoLootRegionData load(CompoundTag tag) {
        NoLootRegionData data = new NoLootRegionData();
        ListTag list = tag.m_128437_("regions", 10);
        for (Tag t : list) {
            // Each element is cast to CompoundTag to match the type id passed to m_128437_.
            // RegionBox.fromTag supplies a default when the policy is missing.
            data.regions.add(RegionBox.fromTag((CompoundTag) t));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (RegionBox r : regions) list.add(r.toTag());
        tag.m_128365_("regions", list);
        return tag;
    }

    /** Loot policy at a position; a district policy takes precedence over regions. */
    public LootPolicy policyAt(ResourceKey<Level> dim, BlockPos pos) {
        // A district policy wins outright. Null means there is no district, an unknown value, or a
        // failed lookup, and only then are the regions consulted.
        LootPolicy d = lookupDistrictPolicy(dim, pos);
        if (d != null) return d;

        for (RegionBox r : regions) {
            if (r.contains(dim, pos)) return r.policy();
        }
        // With no matching region, any position outside every box and every district gets FULL.
        return LootPolicy.FULL; // default everything enabled
    }

    /** True where the policy is VANILLA. */
    public boolean isDisabledAt(ResourceKey<Level> dim, BlockPos pos) {
        return policyAt(dim, pos) == LootPolicy.VANILLA;
    }

    /**
     * Replacing by case-insensitive name keeps names unique. The new box goes to the end, so
     * adding "Spawn" over an existing "spawn" also moves it to the lowest precedence.
     */
    public void add(RegionBox r) { regions.removeIf(x -> x.name().equalsIgnoreCase(r.name())); regions.add(r); m_77762_(); }
    /**
     * m_77762_ is called only when something was actually removed. An unknown name returns false.
     */
    public boolean remove(String name) { boolean hit = regions.removeIf(r -> r.name().equalsIgnoreCase(name)); if (hit) m_77762_(); return hit; }
    /**
     * Read-only view backed by the live list, so later add or remove calls show through it.
     */
    public List<RegionBox> list() { return Collections.unmodifiableList(regions); }

    // ---- CityDistricts hook (reflection) ----
    private LootPolicy lookupDistrictPolicy(ResourceKey<Level> dim, BlockPos pos) {
        try {
            // Each call looks the district manager up again by class name. If that class is
            // absent, Class.forName throws and the catch returns null, so region lookup still
            // works without it.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return null;
            ServerLevel overworld = server.m_129880_(Level.f_46428_);
            if (overworld == null) return null;

            Class<?> dm = Class.forName("com.jje.citydistricts.core.DistrictManager");
            // get is found using the overworld's runtime class as the parameter type, then invoked
            // statically with the overworld.
            Method getM = dm.getMethod("get", overworld.getClass());
            Object mgr = getM.invoke(null, overworld);
            if (mgr == null) return null;

            Method findM = dm.getMethod("findByPoint", double.class, double.class);
            // Passes pos.m_123341_() and pos.m_123343_() as doubles; m_123342_ is not used.
            Object district = findM.invoke(mgr, (double) pos.m_123341_(), (double) pos.m_123343_());
            if (district == null) return null;

            // Expect field `lootPolicy` of type String like "FULL"/"LOOT_ONLY"/"HEAD_ONLY"/"VANILLA"
            Field field = district.getClass().getField("lootPolicy");
            Object val = field.get(district);
            if (!(val instanceof String s) || s.isEmpty()) return null;

            // The value is trimmed and upper-cased before matching, so " loot_only " maps to
            // LOOT_ONLY. Any other text returns null and leaves the decision to the regions.
            return switch (s.trim().toUpperCase()) {
                case "FULL"      -> LootPolicy.FULL;
                case "LOOT_ONLY" -> LootPolicy.LOOT_ONLY;
                case "HEAD_ONLY" -> LootPolicy.HEAD_ONLY;
                case "VANILLA"  -> LootPolicy.VANILLA;
                default           -> null;
            };
        } catch (Throwable ignored) {
            // Catching Throwable turns every reflection failure, including a missing method or
            // field, into no district policy.
            return null;
        }
    }
}
