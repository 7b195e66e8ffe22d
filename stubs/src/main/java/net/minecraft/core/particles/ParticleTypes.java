/* Stand-in for Minecraft's ParticleTypes, written from the mod's calls. */
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla particle types, registered under their ids. Which id each SRG constant stands for was
 * chosen from its call sites; where those give no clue the id is a plausible pick, said so below.
 */
public class ParticleTypes {
    // end_rod: the garganta's outer ring and the jail boundary ring (a plausible pick)
    public static final SimpleParticleType f_123745_ = simple("end_rod");
    // sweep_attack: the rift slice pushed along the wall normal (a plausible pick)
    public static final SimpleParticleType f_123746_ = simple("sweep_attack");
    // item: takes an ItemParticleOption
    public static final ParticleType<ItemParticleOption> f_123752_ = register("item", new ParticleType<>());
    // large_smoke: the shadow-swap arrival burst (a plausible pick)
    public static final SimpleParticleType f_123759_ = simple("large_smoke");
    // portal: the garganta's inner ring, drifting in or out (a plausible pick)
    public static final SimpleParticleType f_123760_ = simple("portal");
    // smoke: the shadow-melt hold at the feet (a plausible pick)
    public static final SimpleParticleType f_123762_ = simple("smoke");
    // squid_ink: the shadow ring on the ground (a plausible pick)
    public static final SimpleParticleType f_123765_ = simple("squid_ink");
    // enchanted_hit: accents along a dash trail (a plausible pick)
    public static final SimpleParticleType f_123766_ = simple("enchanted_hit");
    // splash: a vial splash landing
    public static final SimpleParticleType f_123769_ = simple("splash");
    // witch: the centre of a mark's seal burst (a plausible pick)
    public static final SimpleParticleType f_123771_ = simple("witch");
    // ash: one of the garganta's two random accents (a plausible pick)
    public static final SimpleParticleType f_123784_ = simple("ash");
    // white_ash: the other garganta accent (a plausible pick)
    public static final SimpleParticleType f_123785_ = simple("white_ash");
    // crit: the rift slice burst (a plausible pick)
    public static final SimpleParticleType f_123789_ = simple("crit");
    // block: takes a BlockParticleOption (ice shards)
    public static final ParticleType<BlockParticleOption> f_123794_ = register("block", new ParticleType<>());
    // poof: groundslide dust and the ice burst's central pop (a plausible pick)
    public static final SimpleParticleType f_123796_ = simple("poof");
    // cloud: the puff where a dash step lands (a plausible pick)
    public static final SimpleParticleType f_123797_ = simple("cloud");
    // enchant: a placed mark's particles and seal ring (a plausible pick)
    public static final SimpleParticleType f_123809_ = simple("enchant");
    // reverse_portal: marks, beams and dash trails (a plausible pick)
    public static final SimpleParticleType f_123810_ = simple("reverse_portal");
    // snowflake: "snow with outward speed", the frost-walk snow trail
    public static final SimpleParticleType f_175821_ = simple("snowflake");
    // glow: the thunder-road beat ring (a plausible pick)
    public static final SimpleParticleType f_175827_ = simple("glow");
    // electric_spark: a thunder-road step (a plausible pick)
    public static final SimpleParticleType f_175830_ = simple("electric_spark");

    // dust: takes a DustParticleOptions (the mod names no constant; its options need the type)
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>());

    static {
        // the other simple vanilla types the mod's aura lists name
        for (String id : new String[] { "flame", "soul_fire_flame", "soul", "lava", "campfire_cosy_smoke",
                "campfire_signal_smoke", "dripping_water", "dripping_lava", "dripping_obsidian_tear", "dripping_honey",
                "falling_honey", "dripping_dripstone_lava", "dripping_dripstone_water", "bubble", "bubble_column_up",
                "bubble_pop", "happy_villager", "angry_villager", "composter", "wax_on", "wax_off", "scrape",
                "spore_blossom_air", "sneeze", "instant_effect", "entity_effect", "dragon_breath", "totem_of_undying",
                "note", "mycelium", "warped_spore", "crimson_spore", "glow_squid_ink", "explosion", "explosion_emitter",
                "flash", "fishing", "underwater", "rain" })
            simple(id);
    }

    private static SimpleParticleType simple(String id) { return register(id, new SimpleParticleType()); }

    private static <T extends ParticleType<?>> T register(String id, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation(id), type);
    }
}
