/*
 * Persists capture-base zones and the escort and jail tunables as one saved-data record, reached
 * through get so that every dimension shares it. load rebuilds the fields and the id-keyed base
 * map from a tag, and m_7176_ writes the same keys back. addBase, removeBase and the setters
 * change state and then call m_77762_, while nearestForFaction scans the bases for the closest one
 * of a faction.
 */
package com.brarilin.dorlero.capture;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level store of "capture base" zones and global capture settings.
 */
public final class CaptureBaseData extends SavedData {

    public static final String DATA_NAME = "al_capture_bases";

    public enum Audience { ALL, RIVAL_ONLY }

    /**
     * One zone, made of an id, a faction key, a dimension, a center block, a radius and a name,
     * stored under the short tag keys "faction", "dim", "x", "y", "z", "r" and "name".
     */
    public static final class Base {
        public int id;
        public String factionKey;
        public ResourceKey<Level> dim;
        public BlockPos center;
        public int radius;   // in blocks
        public String name;

        public CompoundTag toTag() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128359_("faction", factionKey);
            t.m_128359_("dim", dim.m_135782_().toString());
            t.m_128405_("x", center.m_123341_());
            t.m_128405_("y", center.m_123342_());
            t.m_128405_("z", center.m_123343_());
            t.m_128405_("r", radius);
            // A null name is written as an empty string, so a base saved here reads back with a
            // non-null name.
            t.m_128359_("name", name == null ? "" : name);
            return t;
        }

        public static Base fromTag(CompoundTag t) {
            Base b = new Base();
            b.id = t.m_128451_("id");
            b.factionKey = t.m_128461_("faction");
            b.dim = ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.m_135820_(t.m_128461_("dim")));
            b.center = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
            b.radius = t.m_128451_("r");
            b.name = t.m_128461_("name");
            return b;
        }
    }

    // Global tunables (defaults)
    private double leashRange = 8.0;      // blocks
    private int separatedGraceSeconds = 3;// seconds
    private int maxEscortSeconds = 0;     // 0 = no timeout
    private boolean announceEnabled = true;
    private Audience announceAudience = Audience.ALL;
    private boolean consumeItemOnSuccess = true;
    private int jailSeconds = 30 * 60; // default 30 minutes

    // Bases
    private final Map<Integer, Base> byId = new LinkedHashMap<>();
    /**
     * addBase hands out this id and then increments it, so ids start at 1 and keep growing.
     * Removals never lower it, and because it is saved, ids are not reused after a restart.
     */
    private int nextId = 1;

    public static CaptureBaseData get(ServerLevel anyLevel) {
        // Always store in overworld to keep global scope
        ServerLevel overworld = anyLevel.m_7654_().m_129880_(Level.f_46428_);
        // If the overworld lookup returns null, the data is stored on the level that was passed
        // in.
        if (overworld == null) overworld = anyLevel;
        return overworld.m_8895_().m_164861_(CaptureBaseData::load, CaptureBaseData::new, DATA_NAME);
    }

    public static CaptureBaseData load(CompoundTag tag) {
        CaptureBaseData d = new CaptureBaseData();
        // Each setting falls back to its field default when its key is absent. For example, a tag
        // with no "leashRange" gives 8.0.
        d.leashRange = tag.m_128441_("leashRange") ? tag.m_128459_("leashRange") : 8.0;
        d.separatedGraceSeconds = tag.m_128441_("sepGrace") ? tag.m_128451_("sepGrace") : 3;
        d.maxEscortSeconds = tag.m_128441_("timeout") ? tag.m_128451_("timeout") : 0;
        // These booleans default to true: a missing key passes the first test, and a present key
        // yields its stored value.
        d.announceEnabled = !tag.m_128441_("announce") || tag.m_128471_("announce");
        d.consumeItemOnSuccess = !tag.m_128441_("consume") || tag.m_128471_("consume");
        // An empty audience string maps to ALL. Any other text must match an Audience constant
        // name exactly, or valueOf throws IllegalArgumentException and load fails.
        d.announceAudience = Audience.valueOf(tag.m_128461_("audience").isEmpty() ? "ALL" : tag.m_128461_("audience"));
    d.jailSeconds = tag.m_128441_("jailSeconds") ? tag.m_128451_("jailSeconds") : (30 * 60);

        d.nextId = tag.m_128441_("nextId") ? tag.m_128451_("nextId") : 1;

        // 10 = compound tag type
        ListTag arr = tag.m_128437_("bases", 10);
        for (int i = 0; i < arr.size(); i++) {
            Base b = Base.fromTag(arr.m_128728_(i));
            // Bases are keyed by their saved id, so a repeated id keeps only the later entry, and
            // list order becomes the map's iteration order.
            d.byId.put(b.id, b);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128347_("leashRange", leashRange);
        tag.m_128405_("sepGrace", separatedGraceSeconds);
        tag.m_128405_("timeout", maxEscortSeconds);
        tag.m_128379_("announce", announceEnabled);
        tag.m_128379_("consume", consumeItemOnSuccess);
        tag.m_128359_("audience", announceAudience.name());
    tag.m_128405_("jailSeconds", jailSeconds);
        tag.m_128405_("nextId", nextId);
        ListTag arr = new ListTag();
        for (Base b : byId.values()) arr.add(b.toTag());
        tag.m_128365_("bases", arr);
        return tag;
    }

    // ===== API =====

    public Base addBase(String factionKey, ResourceKey<Level> dim, BlockPos center, int radius, String name) {
        Base b = new Base();
        b.id = nextId++;
        b.factionKey = factionKey;
        b.dim = dim;
        b.center = center.m_7949_();
        // The radius is clamped to at least 1, so 0 or a negative value becomes 1.
        b.radius = Math.max(1, radius);
        b.name = name == null ? "" : name;
        byId.put(b.id, b);
        m_77762_();
        return b;
    }

    public boolean removeBase(int id) {
        // Only an id that was present triggers m_77762_ and returns true. An unknown id changes
        // nothing.
        if (byId.remove(id) != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public Collection<Base> all() {
        // Returns the map's live values view in insertion order, not a copy, so it reflects later
        // adds and removes.
        return byId.values();
    }

    /**
     * Filters by exact faction key and dimension, then compares squared horizontal distance from
     * the block center, ignoring Y and radius. For example, center (10, 64, 10) and pos (13, 70,
     * 14) give dx = -2.5 and dz = -3.5, so d2 = 18.5. A tie keeps the earlier base because the
     * test is strict, and no match returns null.
     */
    public @Nullable Base nearestForFaction(String factionKey, ResourceKey<Level> dim, BlockPos pos) {
        Base best = null; double bestD2 = Double.MAX_VALUE;
        for (Base b : byId.values()) {
            if (!Objects.equals(b.factionKey, factionKey)) continue;
            if (!Objects.equals(b.dim, dim)) continue;
            double dx = (b.center.m_123341_() + 0.5) - pos.m_123341_();
            double dz = (b.center.m_123343_() + 0.5) - pos.m_123343_();
            double d2 = dx*dx + dz*dz;
            if (d2 < bestD2) { bestD2 = d2; best = b; }
        }
        return best;
    }

    public double leashRange() { return leashRange; }
    public int separatedGraceSeconds() { return separatedGraceSeconds; }
    public int maxEscortSeconds() { return maxEscortSeconds; }
    public boolean announceEnabled() { return announceEnabled; }
    public Audience announceAudience() { return announceAudience; }
    public boolean consumeItemOnSuccess() { return consumeItemOnSuccess; }
    public int jailSeconds() { return jailSeconds; }

    /**
     * Each setter clamps before storing: leash range to at least 1.0, grace to at least 1, and
     * timeout and jail to at least 0. For example, setLeashRange(0.5) stores 1.0.
     */
    public void setLeashRange(double v) { leashRange = Math.max(1.0, v); m_77762_(); }
    public void setSeparatedGraceSeconds(int v) { separatedGraceSeconds = Math.max(1, v); m_77762_(); }
    public void setMaxEscortSeconds(int v) { maxEscortSeconds = Math.max(0, v); m_77762_(); }
    public void setAnnounceEnabled(boolean v) { announceEnabled = v; m_77762_(); }
    public void setAnnounceAudience(Audience a) { announceAudience = a; m_77762_(); }
    public void setConsumeItemOnSuccess(boolean v) { consumeItemOnSuccess = v; m_77762_(); }
    public void setJailSeconds(int v) { jailSeconds = Math.max(0, v); m_77762_(); }
}
