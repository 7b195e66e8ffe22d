/*
 * Registers the mod's two token items and two creative tabs with deferred registers under the
 * "dorlero" namespace. The particle tab builds its contents from the particle type registry each
 * time its display items are generated. Every simple particle type becomes a particle token stack
 * labelled from its id. The style tab emits a fixed list of style sigils through addStyle. Both
 * tab builders call get() on the item RegistryObject handles only inside their lambdas, so the
 * items are resolved when tab contents are built, not when this class is initialised.
 */
package com.brarilin.dorlero.registry;

import com.brarilin.dorlero.item.AuraParticleTokenItem;
import com.brarilin.dorlero.item.AuraStyleSigilItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class AuraContent {
    private AuraContent() {}

    /**
     * Both registers use the literal namespace "dorlero", the same one as the block and menu
     * registers, so these ids resolve as dorlero:aura_particle_token,
     * dorlero:cursed_aura_particles and so on.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "dorlero");

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "dorlero");

    // Two tokens:
    public static final RegistryObject<Item> AURA_PARTICLE_TOKEN = ITEMS.register(
            "aura_particle_token",
            () -> new AuraParticleTokenItem(new Item.Properties().m_41487_(16))
    );

    /**
     * Registered with the same properties argument as the particle token, so every style stack
     * shares this one item and differs only by the arguments passed to makeStyleSigil.
     */
    public static final RegistryObject<Item> AURA_STYLE_SIGIL = ITEMS.register(
            "aura_style_sigil",
            () -> new AuraStyleSigilItem(new Item.Properties().m_41487_(16))
    );

    // Tab for particle tokens
    public static final RegistryObject<CreativeModeTab> TAB_PARTICLES = TABS.register(
            "cursed_aura_particles",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("Cursed Aura — Particles"))
                    .m_257737_(() -> new ItemStack(Items.f_151049_))
                    .m_257501_((params, out) -> {
                        // Sort by namespace, then by path (alphabetical).
                        List<ResourceLocation> ids = new ArrayList<>(ForgeRegistries.PARTICLE_TYPES.getKeys());
                        ids.sort(Comparator
                                .comparing(ResourceLocation::m_135827_)
                                .thenComparing(ResourceLocation::m_135815_));

                        // Each key comes from the same registry's key set, so the next lookup is
                        // expected to succeed; the instanceof test also skips a null result.
                        for (ResourceLocation id : ids) {
                            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(id);
                            if (!(type instanceof SimpleParticleType)) continue; // only simple, no params

                            // Upper-case label with separators turned into spaces: A LITTLE LIKE THIS
                            String pretty = id.m_135815_()
                                    .replace('/', ' ')
                                    .replace('.', ' ')
                                    .replace('_', ' ')
                                    .toUpperCase(Locale.ROOT);

                            // Example: id minecraft:dripping_water gives the label DRIPPING WATER
                            // and the full string "minecraft:dripping_water" as the id argument.
                            // Because the label drops the namespace, equal paths from two
                            // namespaces show identical labels while the id still tells them
                            // apart.
                            out.m_246342_(AuraParticleTokenItem.makeSimpleParticleToken(
                                    AURA_PARTICLE_TOKEN.get(),
                                    pretty,
                                    id.toString(),
                                    "" // no particle options for simple particles
                            ));
                        }
                    })
                    .m_257652_()
    );


    // Tab for named styles (one item per style)
    public static final RegistryObject<CreativeModeTab> TAB_STYLES = TABS.register(
            "cursed_aura_styles",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237113_("Cursed Aura — Styles"))
                    .m_257737_(() -> new ItemStack(Items.f_42690_))
                    .m_257501_((params, out) -> {
                        // Stacks appear in the tab in this call order, so reordering these lines
                        // reorders the tab; each display label is paired with a lower-case style
                        // id.
                        addStyle(out, "GROUND HALO",          "ground_halo");
                        addStyle(out, "CLASSIC",              "classic");
                        addStyle(out, "DUAL ORBIT",           "dual_orbit");
                        addStyle(out, "PULSE RING",           "pulse_ring");
                        addStyle(out, "ORBIT",                "orbit");
                        addStyle(out, "HELIX",                "helix");
                        addStyle(out, "RAIN",                 "rain");
                        addStyle(out, "ARM GLOW",             "arm_glow");
                        addStyle(out, "ARM RINGS",            "arm_rings");
                        addStyle(out, "ARM RINGS (STATIC)",   "arm_rings_static");
                        addStyle(out, "ARM SPARKS",           "arm_sparks");
                        addStyle(out, "ARM SPARKS (STATIC)",  "arm_sparks_static");
                        addStyle(out, "ARM RIBBON",           "arm_ribbon");
                        addStyle(out, "ARM RIBBON (STATIC)",  "arm_ribbon_static");
                        addStyle(out, "ARM PULSE",            "arm_pulse");
                        addStyle(out, "ARM BAND",             "arm_band");
                        addStyle(out, "ARM (STATIC)",         "arm_static");
                        addStyle(out, "WEAPON ORBIT",         "weapon_orbit");
                        addStyle(out, "WEAPON (STATIC)",      "weapon_static");
                        addStyle(out, "WEAPON COMET",         "weapon_comet");
                    })
                    .m_257652_()
    );

    /**
     * Builds one sigil stack from the shared AURA_STYLE_SIGIL item, the label and the id, with an
     * empty fourth argument, and adds it to the tab output. It calls get() on the RegistryObject,
     * so it belongs inside a display-items callback that runs after item registration.
     */
    private static void addStyle(CreativeModeTab.Output out, String pretty, String id) {
        out.m_246342_(AuraStyleSigilItem.makeStyleSigil(
                AURA_STYLE_SIGIL.get(), pretty, id, ""
        ));
    }
}
