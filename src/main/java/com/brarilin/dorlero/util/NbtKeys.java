/*
 * Collects the NBT key strings the mod reads and writes on item stacks and players, plus helpers
 * for the mod's compound stored under ROOT in a stack's tag. root writes a ROOT compound back onto
 * the stack and returns it. rootForEdit instead returns a detached compound when none exists and
 * relies on commitRoot to store it. hasPayload and hasPermanentEffects inspect the ROOT compound
 * and several top-level layouts to decide whether a stack carries mod data.
 */
package com.brarilin.dorlero.util;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** Central place for item/player NBT keys used across the mod. */
public final class NbtKeys {
    private NbtKeys() {}

    /** Root CompoundTag for the data this mod keeps on ItemStacks. */
    public static final String ROOT = "cwe";

    /**
     * Reads ROOT only when it is a compound (NBT type id 10); a tag of any other type under that
     * name is replaced by a new empty compound. The result is written back before returning, so
     * calling root on a clean stack adds an empty ROOT compound, and edits to the returned
     * compound land on the stack directly.
     */
    @SuppressWarnings("deprecation")
    public static CompoundTag root(ItemStack stack) {
        CompoundTag root = stack.m_41784_();
        CompoundTag my = root.m_128425_(ROOT, 10) ? root.m_128469_(ROOT) : new CompoundTag();
        root.m_128365_(ROOT, my);
        return my;
    }

    /* ================= ITEM (weapon) keys ================= */

    public static final String EFFECTS = "effects";
    /**
     * These keys, together with EFFECTS, are the ones hasPayload and hasPermanentEffects test
     * directly under ROOT.
     */
    public static final String EFFECT_ID = "effect_id";
    public static final String DURATION = "duration";
    public static final String LEVEL = "level";
    public static final String CHANCE = "chance";
    public static final String APPLY_TO = "apply_to";

    /**
     * Saved data uses the short strings cd and last_proc, not the constant names, so changing
     * these values would stop existing stacks from being read.
     */
    public static final String COOLDOWN_TICKS = "cd";
    public static final String LAST_PROC_GT = "last_proc";


    public static final String AURA_PARTICLE_MODE = "aura_particle_mode";

    public static final String AURA_DUST_R        = "aura_dust_r";
    public static final String AURA_DUST_G        = "aura_dust_g";
    public static final String AURA_DUST_B        = "aura_dust_b";
    public static final String AURA_DUST_SCALE    = "aura_dust_scale";
    public static final String AURA_BLOCK_ID      = "aura_block_id";
    public static final String AURA_ITEM_ID       = "aura_item_id";
    /**
     * PARTICLE holds the same string as AURA_PARTICLE below, so both constants address one key in
     * whatever compound they are used on.
     */
    public static final String PARTICLE = "particle";

    /**
     * When ROOT exists as a compound, this returns the live compound and edits apply at once.
     * Otherwise the new compound is detached, and edits are lost unless it is passed to
     * commitRoot. Calling rootForEdit and then commitRoot covers both cases.
     */
    public static CompoundTag rootForEdit(ItemStack stack) {
        CompoundTag itemTag = stack.m_41784_();
        if (itemTag.m_128425_(ROOT, 10)) {
            return itemTag.m_128469_(ROOT);
        }
        return new CompoundTag(); // do NOT write yet
    }

    /**
     * Overwrites whatever is under ROOT with the given compound, so passing an unrelated compound
     * replaces all mod data on the stack.
     */
    public static void commitRoot(ItemStack stack, CompoundTag modified) {
        stack.m_41784_().m_128365_(ROOT, modified);
    }

    /**
     * Removes only the ROOT compound and leaves other tags in place, including the top-level
     * effects lists that hasPayload also checks; a stack with no tag is left untouched.
     */
    public static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) tag.m_128473_(ROOT);
    }

    /**
     * Null or empty stacks give false. This checks ROOT first, then the top-level "cwe_effects"
     * and "effects" lists and the nested "dorlero" list.
     */
    public static boolean hasPayload(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag t = stack.m_41783_();
        if (t == null) return false;

        // ROOT container
        if (t.m_128425_(ROOT, 10)) {
            // Example: if ROOT holds only an AURA compound, none of the key checks below match,
            // and the method returns true at the aura test.
            CompoundTag cwe = t.m_128469_(ROOT);

            // Our own keys
            if (cwe.m_128425_(EFFECTS, 9)) return true;            // list
            // These checks test only that the key is present, with no type id, unlike the list and
            // compound checks around them.
            if (cwe.m_128441_(EFFECT_ID)) return true;
            if (cwe.m_128441_(LEVEL)) return true;
            if (cwe.m_128441_(DURATION)) return true;
            if (cwe.m_128441_(CHANCE)) return true;

            if (cwe.m_128441_(APPLY_TO)) return true;

            // cooldown/last-proc count as payload
            if (cwe.m_128441_(COOLDOWN_TICKS)) return true;
            if (cwe.m_128441_(LAST_PROC_GT)) return true;

            // Aura config counts as payload too
            if (cwe.m_128425_(AURA, 10)) return true;
        }

        // Alternative layouts
        if (t.m_128425_("cwe_effects", 9)) return true;
        // A top-level effects list counts even without ROOT, so stacks carrying only that layout
        // still report payload.
        if (t.m_128425_("effects", 9))      return true;

        // Effects nested under dorlero
        if (t.m_128425_("dorlero", 10)) {
            CompoundTag u = t.m_128469_("dorlero");
            if (u.m_128425_("effects", 9)) return true;
        }
        return false;
    }

    /**
     * Runs the same checks as hasPayload in the same order, except the aura compound test. A stack
     * whose ROOT holds only aura config therefore gives true from hasPayload and false here.
     */
    public static boolean hasPermanentEffects(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        CompoundTag t = stack.m_41783_();
        if (t == null) return false;
        if (t.m_128425_(ROOT, 10)) {
            CompoundTag cwe = t.m_128469_(ROOT);
            if (cwe.m_128425_(EFFECTS, 9)) return true;
            if (cwe.m_128441_(EFFECT_ID)) return true;
            if (cwe.m_128441_(LEVEL)) return true;
            if (cwe.m_128441_(DURATION)) return true;
            if (cwe.m_128441_(CHANCE)) return true;
            if (cwe.m_128441_(APPLY_TO)) return true;
            if (cwe.m_128441_(COOLDOWN_TICKS)) return true;
            if (cwe.m_128441_(LAST_PROC_GT)) return true;
        }
        if (t.m_128425_("cwe_effects", 9)) return true;
        if (t.m_128425_("effects", 9))      return true;
        if (t.m_128425_("dorlero", 10)) {
            CompoundTag u = t.m_128469_("dorlero");
            if (u.m_128425_("effects", 9)) return true;
        }
        return false;
    }

    /* ================= AURA config (on weapon) ================= */

    // Root key inside ROOT for all aura config
    public static final String AURA = "aura";

    // Aura fields
    public static final String AURA_PARTICLE = "particle";
    /**
     * These field names are used inside the AURA compound; hasPayload only checks whether AURA
     * itself is a compound, not which of these fields it holds.
     */
    public static final String AURA_COUNT    = "count";
    public static final String AURA_RADIUS   = "radius";
    public static final String AURA_Y        = "y_offset";
    public static final String AURA_SPIN     = "spin_speed";
    public static final String AURA_JITTER   = "jitter";
    public static final String AURA_PERIOD   = "period";
    public static final String AURA_MODE     = "aura_mode";
    public static final String AURA_STYLE = "aura_style";
    public static final String AURA_SPEED = "aura_speed";
    public static final String AURA_CHANCE = "aura_chance";

    /* ================= Scrolls ================= */

    public static final String SCROLL_PRESETS = "scroll_presets";
    public static final String SCROLL_INDEX   = "cwe_preset_idx";
    public static final String SCROLL_SEALED  = "sealed";

    public static final String SCROLL_BLUEPRINT = "scroll_blueprint";

    public static final String AURA_LOCK = "aura_lock";

    /* ================= PLAYER toggles ================= */

    public static final String PLAYER_AURA_ENABLED = "AuraEnabled";

    /* ================= PLAYER skill state ================= */

    public static final String SKILL_ID          = "skill_id";

    /**
     * The player cooldown keys differ from the item keys cd and last_proc, so the two sets stay
     * apart even if they share one compound.
     */
    public static final String SKILL_CD_TICKS = "skill_cd";

    public static final String SKILL_LAST_USED = "skill_last_used";

    // Shockwave charging state
    public static final String PLAYER_SHOCK_PENDING     = "shock_pending";
    public static final String PLAYER_SHOCK_STARTED_AT  = "shock_started_at";


}
