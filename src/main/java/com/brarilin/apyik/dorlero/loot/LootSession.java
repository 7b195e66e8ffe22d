/*
 * Freezes a dead player's inventory into a 54-slot container and records the victim, the killer,
 * the place of death and an expiry server tick, all fixed at construction. Later steps record
 * progress through one-way head, ghost and revive flags, a saved team name, and gravestone and
 * respawn positions. The expiry tick is only stored and returned here, never compared.
 */
package com.brarilin.apyik.dorlero.loot;

import com.mojang.authlib.GameProfile;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A single loot session captured at the moment the victim died.
 * The inventory is a frozen snapshot (cloned stacks) so later modifications to the
 * victim's actual inventory don't affect the loot view.
 */
public class LootSession {
    /**
     * Copying stops once this many slots are filled, so any stacks past that count are left out of
     * the snapshot.
     */
    public static final int SLOTS = 54;

    private final SimpleContainer container;
    private final GameProfile victimProfile;
    /**
     * Null when the constructor receives a null profile; otherwise it holds the profile's id.
     */
    @Nullable
    private final UUID victimId;
    private final UUID killerId;
    private final ResourceKey<Level> deathDimension;
    private final BlockPos deathPos;
    private final long expiresAtServerTick;

    /**
     * These three flags start false and can only move to true, since no method resets them, so
     * each step they guard is marked once per session.
     */
    private boolean headGiven = false;
    private boolean ghostApplied = false;
    private boolean revived = false;
    @Nullable
    private String prevTeamName = null;

    // ---- gravestone & respawn info ----
    @Nullable
    private BlockPos gravestonePos;
    @Nullable
    private ResourceKey<Level> respawnDimension;
    @Nullable
    private BlockPos respawnPos;

    @Nullable public BlockPos gravestonePos() { return gravestonePos; }
    /**
     * Passing null clears the stored position.
     */
    public void setGravestonePos(@Nullable BlockPos pos) { this.gravestonePos = pos == null ? null : pos.m_7949_(); }

    public LootSession(
            Inventory snapshotFrom,
            GameProfile victimProfile,
            UUID killerId,
            ResourceKey<Level> deathDimension,
            BlockPos deathPos,
            long expiresAtServerTick
    ) {
        // The snapshot is taken first; a null inventory throws a NullPointerException in the first
        // copy loop.
        this.container = snapshotInventory(snapshotFrom);
        this.victimProfile = victimProfile;
        this.victimId = victimProfile != null ? victimProfile.getId() : null;
        // These three arguments must be non-null; a null one throws a NullPointerException whose
        // message names the parameter.
        this.killerId = Objects.requireNonNull(killerId, "killerId");
        this.deathDimension = Objects.requireNonNull(deathDimension, "deathDimension");
        this.deathPos = Objects.requireNonNull(deathPos, "deathPos");
        this.expiresAtServerTick = expiresAtServerTick;
    }

    private static SimpleContainer snapshotInventory(Inventory inv) {
        SimpleContainer c = new SimpleContainer(SLOTS);
        // i is the next free slot, shared by the three loops so they fill the container back to
        // back; with 36, 4 and 1 stacks, slots 0 to 40 are filled and 41 to 53 stay empty.
        int i = 0;

        // Main items (0..35)
        for (ItemStack st : inv.f_35974_) { if (i >= SLOTS) break; c.m_6836_(i++, st.m_41777_()); }
        // Armor (36..39)
        for (ItemStack st : inv.f_35975_) { if (i >= SLOTS) break; c.m_6836_(i++, st.m_41777_()); }
        // Offhand (40)
        for (ItemStack st : inv.f_35976_) { if (i >= SLOTS) break; c.m_6836_(i++, st.m_41777_()); }

        return c;
    }

    public SimpleContainer container() { return container; }
    public String victimName() {
        String n = victimProfile != null ? victimProfile.getName() : null;
        // Falls back to "Player" when the profile or its name is null, so the result is never
        // null.
        return n != null ? n : "Player";
    }
    @Nullable public UUID victimId() { return victimId; }
    public UUID killerId() { return killerId; }
    public ResourceKey<Level> dimension() { return deathDimension; }
    public BlockPos pos() { return deathPos; }
    public long expiresAtServerTick() { return expiresAtServerTick; }
    public GameProfile victimProfile() { return victimProfile; }

    public boolean isHeadGiven() { return headGiven; }
    public void markHeadGiven() { this.headGiven = true; }

    public boolean isGhostApplied() { return ghostApplied; }
    public void markGhostApplied() { this.ghostApplied = true; }

    // --- revive status ---
    public boolean isRevived() { return revived; }
    public void markRevived() { this.revived = true; }

    // --- team snapshot for restoration ---
    @Nullable public String prevTeamName() { return prevTeamName; }
    public void setPrevTeamName(@Nullable String name) { this.prevTeamName = name; }

    /* ---------- respawn helpers ---------- */
    @Nullable public ResourceKey<Level> respawnDimension() { return respawnDimension; }
    @Nullable public BlockPos respawnPos() { return respawnPos; }
    public void setRespawnLocation(ResourceKey<Level> dim, BlockPos pos) {
        // pos must be non-null or this throws; dim is stored as given, and both fields are
        // replaced together.
        this.respawnDimension = dim; this.respawnPos = pos.m_7949_();

    }
}
