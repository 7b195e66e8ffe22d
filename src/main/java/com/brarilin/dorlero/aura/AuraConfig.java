/*
 * Holds aura particle settings as public mutable fields with defaults, and converts them to and
 * from an "aura" compound nested in a caller's root tag. preset resolves a name in stages. An
 * empty name gives enchanted_hit, namespaced ids pass through, and a jc_ prefix is rewritten to a
 * namespaced id. Next, a switch maps aliases, with enchanted_hit as the fallback. Finally the
 * particle mode is picked from the name. toTag writes every field under floors and 0..1 bounds,
 * and from reads only the keys present, applying the same floors. When a tag has no stored mode,
 * from infers it from the particle key.
 */
package com.brarilin.dorlero.aura;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/** Centralised parsing + defaults for aura settings. */
public final class AuraConfig {
    /**
     * Null means no particle: toTag then omits the key, and from returns null when the root has no
     * aura compound.
     */
    public String particle = null;
    /**
     * Written and read as at least 1.
     */
    public int count = 4;
    /**
     * Written and read as at least 0.05, so a radius of 0 becomes 0.05.
     */
    public double radius = 1.7;
    public double yOffset = 0.0;
    public double spin = 0.0;
    public double jitter = 0.01;
    /**
     * Written and read as at least 1.
     */
    public int period = 3;
    /**
     * A null or empty value is written as "breathing".
     */
    public String mode = "breathing";
    /**
     * A null or empty value is written as "ground_halo".
     */
    public String style = "ground_halo";

    // Tuning fields
    public double speed = 1.0;
    /**
     * Passed through Mth with bounds 0.0 and 1.0 on both write and read.
     */
    public double chance = 1.0; // 0..1

    // Fancy particle mode options
    public String particleMode = "simple"; // simple | dust | block | item
    /**
     * Each channel is bounded to 0.0..1.0 on write and read.
     */
    public double dustR = 1.0, dustG = 1.0, dustB = 1.0; // 0..1
    /**
     * Written and read as at least 0.01.
     */
    public double dustScale = 1.0;
    /**
     * A null value is written as "minecraft:stone".
     */
    public String blockId = "minecraft:stone";
    /**
     * A null value is written as "minecraft:stick".
     */
    public String itemId = "minecraft:stick";

    /**
     * Builds a fresh config from a preset name. Only particle and particleMode change with the
     * name, and only dust, block or item choose a non-simple mode.
     */
    public static AuraConfig preset(String name){
        AuraConfig c = new AuraConfig();
        // Sets the same values the field initialisers give, so a preset starts from the documented
        // defaults.
        c.count = 4; c.radius = 1.7; c.yOffset = 0.0; c.spin = 0.0; c.jitter = 0.01; c.period = 3; c.mode = "breathing";
        // Null or empty names return enchanted_hit in the default simple mode, skipping every
        // later stage.
        if (name == null || name.isEmpty()) { c.particle = "enchanted_hit"; return c; }
        // Lower-casing makes every alias case-insensitive, so "Flame" resolves like "flame".
        String lower = name.toLowerCase();
        // Namespaced particle ids pass through untouched
        if (lower.contains(":")) { c.particle = lower; c.particleMode = "simple"; return c; }
        // Convenience alias: jc_<name> shorthand -> jujutsucraft:particle_<name>
        if (lower.startsWith("jc_")) {
            // The tail gains the particle_ prefix only once, so "jc_red" and "jc_particle_red"
            // both become the same namespaced particle_red id.
            String tail = lower.substring(3);
            if (!tail.startsWith("particle_")) tail = "particle_" + tail;
            // Returning here skips the switch and the mode detection, so jc_ names always use
            // simple mode.
            c.particle = "jujutsucraft:" + tail; c.particleMode = "simple"; return c;
        }
        // Map alias keys to the actual particle id.
        switch(lower){
            // Alias groups map several names to one vanilla id. For example, "energy" and
            // "enchanted_hit" both give enchanted_hit, and "soul_fire" gives "soul".
            case "energy": case "enchanted_hit":
                c.particle = "enchanted_hit"; break;
            case "sparkle": case "end_rod":
                c.particle = "end_rod"; break;
            case "poison": case "entity_effect":
                c.particle = "entity_effect"; break;
            case "totem": case "totem_of_undying":
                c.particle = "totem_of_undying"; break;
            case "glow":
                c.particle = "glow"; break;
            case "electric": case "electric_spark":
                c.particle = "electric_spark"; break;
            case "enchant":
                c.particle = "enchant"; break;
            case "flame":
                c.particle = "flame"; break;
            case "soul": case "soul_fire":
                c.particle = "soul"; break;
            case "smoke":
                c.particle = "smoke"; break;
            case "campfire_cosy_smoke":
                c.particle = "campfire_cosy_smoke"; break;
            case "campfire_signal_smoke":
                c.particle = "campfire_signal_smoke"; break;
            case "ash":
                c.particle = "ash"; break;
            case "white_ash":
                c.particle = "white_ash"; break;
            case "rain": case "splash":
                c.particle = "splash"; break;
            case "dripping_water":
                c.particle = "dripping_water"; break;
            case "portal":
                c.particle = "portal"; break;
            case "reverse_portal":
                c.particle = "reverse_portal"; break;
            case "note":
                c.particle = "note"; break;
            case "witch":
                c.particle = "witch"; break;
            // Every name in this block is accepted as is and stored unchanged as the particle id.
            case "large_smoke":
            case "soul_fire_flame":
            case "lava":
            case "dripping_lava":
            case "dripping_obsidian_tear":
            case "dripping_honey":
            case "falling_honey":
            case "dripping_dripstone_lava":
            case "dripping_dripstone_water":
            case "bubble":
            case "bubble_column_up":
            case "bubble_pop":
            case "happy_villager":
            case "angry_villager":
            case "composter":
            case "wax_on":
            case "wax_off":
            case "scrape":
            case "spore_blossom_air":
            case "sneeze":
            case "instant_effect":
            case "end_rod2":
            case "dragon_breath":
            case "mycelium":
            case "basalt_deltas":
            case "warped_spore":
            case "crimson_spore":
            case "glow_squid_ink":
            case "explosion":
            case "explosion_emitter":
            case "flash":
            case "fishing":
            case "underwater":
            case "snowflake":
                c.particle = lower; break;
            // vanilla extras with options — pass base key, mode detected below
            case "dust": case "block": case "item":
                // The bare dust, block and item keys are kept as the particle id; the if-chain
                // after the switch gives them their own mode and option defaults.
                c.particle = lower; break;
            // JujutsuCraft ids — stored as raw namespaced ids
            case "shock_hit":
                // Short names in this block expand to namespaced ids of the form
                // namespace:particle_<name>.
                c.particle = "jujutsucraft:particle_shock_hit"; break;
            case "slash":
                c.particle = "jujutsucraft:particle_slash"; break;
            case "thunder_blue":
                c.particle = "jujutsucraft:particle_thunder_blue"; break;
            case "unlimited_void_smoke":
                c.particle = "jujutsucraft:particle_unlimited_void_smoke"; break;
            case "unlimited_void_hole":
                c.particle = "jujutsucraft:particle_unlimited_void_hole"; break;
            case "water":
                c.particle = "jujutsucraft:particle_water"; break;
            case "water_no_gravity":
                c.particle = "jujutsucraft:particle_water_no_gravity"; break;
            case "wi_fi":
                c.particle = "jujutsucraft:particle_wi_fi"; break;
            case "jc_flame":
                c.particle = "jujutsucraft:particle_flame"; break;
            case "flower":
                c.particle = "jujutsucraft:particle_flower"; break;
            case "gravity":
                c.particle = "jujutsucraft:particle_gravity"; break;
            case "hollow_wicker_basket":
                c.particle = "jujutsucraft:particle_hollow_wicker_basket"; break;
            case "ice":
                c.particle = "jujutsucraft:particle_ice"; break;
            case "liquid_metal":
                c.particle = "jujutsucraft:particle_liquid_metal"; break;
            case "magma":
                c.particle = "jujutsucraft:particle_magma"; break;
            case "nanami_1_gravity":
                c.particle = "jujutsucraft:particle_nanami_1_gravity"; break;
            case "nanami_2":
                c.particle = "jujutsucraft:particle_nanami_2"; break;
            case "red":
                c.particle = "jujutsucraft:particle_red"; break;
            case "fire_spark":
                c.particle = "jujutsucraft:particle_fire_spark"; break;
            case "claws":
                c.particle = "jujutsucraft:particle_claws"; break;
            case "cockroach":
                c.particle = "jujutsucraft:particle_cockroach"; break;
            case "curse_power_blue":
                c.particle = "jujutsucraft:particle_curse_power_blue"; break;
            case "curse_power_green":
                c.particle = "jujutsucraft:particle_curse_power_green"; break;
            case "curse_power_orange":
                c.particle = "jujutsucraft:particle_curse_power_orange"; break;
            case "curse_power_purple":
                c.particle = "jujutsucraft:particle_curse_power_purple"; break;
            case "curse_power_red":
                c.particle = "jujutsucraft:particle_curse_power_red"; break;
            case "dismantle_itadori":
                c.particle = "jujutsucraft:particle_dismantle_itadori"; break;
            case "fangs":
                c.particle = "jujutsucraft:particle_fangs"; break;
            case "big_smoke":
                c.particle = "jujutsucraft:particle_big_smoke"; break;
            case "black_flash_1":
                c.particle = "jujutsucraft:particle_black_flash_1"; break;
            case "blood_2":
                c.particle = "jujutsucraft:particle_blood_2"; break;
            case "blood_purple":
                c.particle = "jujutsucraft:particle_blood_purple"; break;
            case "blood_red":
                c.particle = "jujutsucraft:particle_blood_red"; break;
            case "blue":
                c.particle = "jujutsucraft:particle_blue"; break;
            case "broken_glass_small":
                c.particle = "jujutsucraft:particle_broken_glass_small"; break;
            // Any unrecognised name, for example "foo", falls back to enchanted_hit rather than
            // leaving particle null.
            default:
                c.particle = "enchanted_hit"; break;
        }
        // Mode detection for fancy particles
        if ("dust".equals(lower)) {
            // Dust presets start white with scale 1.0.
            c.particleMode = "dust"; c.dustR = 1.0; c.dustG = 1.0; c.dustB = 1.0; c.dustScale = 1.0;
        } else if ("block".equals(lower)) {
            // Block presets start with stone as the block id.
            c.particleMode = "block"; c.blockId = "minecraft:stone";
        } else if ("item".equals(lower)) {
            // Item presets start with stick as the item id.
            c.particleMode = "item"; c.itemId = "minecraft:stick";
        } else {
            // Every other name, including the namespaced ids chosen in the switch, stays in simple
            // mode.
            c.particleMode = "simple";
        }
        return c;
    }

    /**
     * Produces a complete aura compound. Every key is written except particle when it is null, and
     * values are normalised on the way out. For example, count 0 is written as 1, spin -2.0 as
     * 0.0, and chance 1.5 as 1.0.
     */
    public CompoundTag toTag(){
        CompoundTag t = new CompoundTag();
        // Omitting a null particle lets from restore it as null instead of an empty string.
        if (particle != null) t.m_128359_("particle", particle);
        t.m_128405_("count", Math.max(1, count));
        t.m_128347_("radius", Math.max(0.05, radius));
        t.m_128347_("y_offset", yOffset);
        t.m_128347_("spin_speed", Math.max(0.0, spin));
        t.m_128347_("jitter", Math.max(0.0, jitter));
        t.m_128405_("period", Math.max(1, period));
        t.m_128359_("aura_mode", (mode == null || mode.isEmpty()) ? "breathing" : mode);
        t.m_128359_("aura_style", (style == null || style.isEmpty()) ? "ground_halo" : style);
        t.m_128347_("aura_chance", Mth.m_14008_(chance, 0.0, 1.0));
        // Speed is written with no bounds, unlike the other numeric fields.
        t.m_128347_("aura_speed", speed);
        // Fancy fields
        t.m_128359_("aura_particle_mode", particleMode == null ? "simple" : particleMode);
        // The dust fields are written even when particleMode is not dust, so switching modes later
        // keeps the stored colour.
        t.m_128347_("aura_dust_r", Mth.m_14008_(dustR, 0.0, 1.0));
        t.m_128347_("aura_dust_g", Mth.m_14008_(dustG, 0.0, 1.0));
        t.m_128347_("aura_dust_b", Mth.m_14008_(dustB, 0.0, 1.0));
        t.m_128347_("aura_dust_scale", Math.max(0.01, dustScale));
        t.m_128359_("aura_block_id", blockId == null ? "minecraft:stone" : blockId);
        t.m_128359_("aura_item_id", itemId == null ? "minecraft:stick" : itemId);
        return t;
    }

    /**
     * Stores toTag's result as the "aura" child of root, the same key from reads.
     */
    public void to(CompoundTag root){ root.m_128365_("aura", toTag()); }

    /**
     * Starts from field defaults and overwrites only the keys the tag has, so a partial compound
     * keeps defaults for everything missing. A root with no aura compound yields particle null and
     * all other defaults.
     */
    public static AuraConfig from(CompoundTag root){
        AuraConfig c = new AuraConfig();
        if (!root.m_128441_("aura")) { c.particle = null; return c; }
        CompoundTag t = root.m_128469_("aura");
        // Particle is read without lower-casing; only the mode inference below compares it
        // case-insensitively.
        if (t.m_128441_("particle")) c.particle = t.m_128461_("particle");
        // Reading applies the same floors as toTag, so values edited by hand outside the code are
        // still normalised, for example period -5 becomes 1.
        if (t.m_128441_("count")) c.count = Math.max(1, t.m_128451_("count"));
        if (t.m_128441_("radius")) c.radius = Math.max(0.05, t.m_128459_("radius"));
        if (t.m_128441_("y_offset")) c.yOffset = t.m_128459_("y_offset");
        if (t.m_128441_("spin_speed")) c.spin = Math.max(0.0, t.m_128459_("spin_speed"));
        if (t.m_128441_("jitter")) c.jitter = Math.max(0.0, t.m_128459_("jitter"));
        if (t.m_128441_("period")) c.period = Math.max(1, t.m_128451_("period"));
        // Mode and style are read as stored, with no replacement for empty strings.
        if (t.m_128441_("aura_mode")) c.mode = t.m_128461_("aura_mode");
        if (t.m_128441_("aura_style")) c.style = t.m_128461_("aura_style");
        // Speed is read with no bounds, matching how toTag writes it.
        if (t.m_128441_("aura_speed")) c.speed = t.m_128459_("aura_speed");
        if (t.m_128441_("aura_chance")) c.chance = Mth.m_14008_(t.m_128459_("aura_chance"), 0.0, 1.0);
        // Fancy fields
        c.particleMode = t.m_128441_("aura_particle_mode") ? t.m_128461_("aura_particle_mode") : "simple";
        // Each dust channel is bounded to 0.0..1.0 again on read.
        if (t.m_128441_("aura_dust_r")) c.dustR = Mth.m_14008_(t.m_128459_("aura_dust_r"), 0.0, 1.0);
        if (t.m_128441_("aura_dust_g")) c.dustG = Mth.m_14008_(t.m_128459_("aura_dust_g"), 0.0, 1.0);
        if (t.m_128441_("aura_dust_b")) c.dustB = Mth.m_14008_(t.m_128459_("aura_dust_b"), 0.0, 1.0);
        if (t.m_128441_("aura_dust_scale")) c.dustScale = Math.max(0.01, t.m_128459_("aura_dust_scale"));
        if (t.m_128441_("aura_block_id")) c.blockId = t.m_128461_("aura_block_id");
        if (t.m_128441_("aura_item_id")) c.itemId = t.m_128461_("aura_item_id");

        // Infer the fancy mode from the particle key when no mode is stored (only for known fancy keys)
        if (!t.m_128441_("aura_particle_mode") && c.particle != null) {
            // This inference runs only when the mode key is absent, which never happens for tags
            // from toTag. For example, particle "DUST" with no stored mode gives dust mode and,
            // unless a scale was stored, scale 1.0.
            String p = c.particle.toLowerCase();
            if ("dust".equals(p)) { c.particleMode = "dust"; if (!t.m_128441_("aura_dust_scale")) c.dustScale = 1.0; }
            else if ("block".equals(p)) { c.particleMode = "block"; if (!t.m_128441_("aura_block_id")) c.blockId = "minecraft:stone"; }
            else if ("item".equals(p)) { c.particleMode = "item"; if (!t.m_128441_("aura_item_id")) c.itemId = "minecraft:stick"; }
        }
        // Other particle keys keep the simple mode assigned when the mode key was missing.
        return c;
    }
}
