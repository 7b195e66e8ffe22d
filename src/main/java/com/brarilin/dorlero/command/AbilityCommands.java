/*
 * Registers two Brigadier command trees when Forge fires its command registration event. /aura is
 * open to any player: it flips an AuraEnabled flag in that player's persistent data under the
 * dorlero compound and passes the new state to Net.sendAura. /cwe is gated at permission level 2
 * and edits NBT on the item in the sender's main hand. Almost every handler runs the same path:
 * fetch the player, check the main-hand stack (for scroll commands, check that it is the preset
 * scroll item), read a compound, change keys, store it back, send feedback, and return 1 on
 * success or 0 on refusal. Weapon data goes through NbtKeys.root, AuraConfig and EffectPayload,
 * while scroll data lives in a scroll_blueprint compound of the stack tag. Typed particle names
 * pass through resolveParticleId and validateSimpleParticle, and suggestions are drawn from the
 * Forge registries.
 */
package com.brarilin.dorlero.command;

import dorlero.net.Net;

import com.brarilin.dorlero.aura.AuraConfig;
import com.brarilin.dorlero.effect.EffectPayload;
import com.brarilin.dorlero.init.ModItems;
import com.brarilin.dorlero.skill.SkillIds;
import com.brarilin.dorlero.util.EffectLookup;
import com.brarilin.dorlero.util.NbtKeys;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AbilityCommands {
    /**
     * Private constructor keeps the holder from being instantiated; every member is reached
     * statically.
     */
    private AbilityCommands() {}

    // ---- Particle suggestions & resolution ----

    // Merge: vanilla curated list + all registered simple particle types (covers mods like JJK)
    private static CompletableFuture<Suggestions> suggestAllParticles(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder b) {

        // A LinkedHashSet keeps insertion order and drops repeats, so the curated names are
        // offered first and a name such as flame, added again from the registry below, appears
        // only once. The set is rebuilt on every suggestion request, so nothing is cached between
        // calls.
        LinkedHashSet<String> base = new LinkedHashSet<>();
        // The curated names include dust, block and item; those types take parameters, so
        // validateSimpleParticle rejects them when typed into a particle id argument, and they are
        // set through the dust, block and item subcommands instead.
        base.addAll(List.of(
                "smoke","large_smoke","campfire_cosy_smoke","campfire_signal_smoke",
                "flame","soul_fire_flame","lava","ash","white_ash",
                "dripping_water","dripping_lava","dripping_obsidian_tear","dripping_honey",
                "falling_honey","dripping_dripstone_lava","dripping_dripstone_water",
                "bubble","bubble_column_up","bubble_pop","happy_villager","angry_villager",
                "composter","wax_on","wax_off","scrape","spore_blossom_air","sneeze",
                "enchanted_hit","enchant","instant_effect","entity_effect","witch","end_rod",
                "dragon_breath","totem_of_undying","portal","reverse_portal","glow","note",
                "electric_spark","soul","mycelium","basalt_deltas","warped_spore","crimson_spore",
                "glow_squid_ink","dust","block","item","explosion","explosion_emitter","flash",
                "splash","fishing","underwater","rain","snowflake"
        ));

        // Add every simple particle the game knows (includes jujutsucraft ones)
        ForgeRegistries.PARTICLE_TYPES.getEntries().forEach(entry -> {
            // rl is the particle's registered id, taken from the entry's registry key; its
            // namespace and path drive the two alias rules below.
            ResourceLocation rl = entry.getKey().m_135782_();
            // Only SimpleParticleType entries are suggested from the registry, matching what
            // validateSimpleParticle accepts; parameterized types appear only if they are in the
            // curated list.
            if (entry.getValue() instanceof SimpleParticleType) {
                // The full namespace:path id is added for every simple type, so each one can be
                // picked even when no alias applies to it.
                base.add(rl.toString());
                // Friendly aliases for minecraft
                if ("minecraft".equals(rl.m_135827_())) {
                    // Vanilla ids also get their bare path, which resolveParticleId maps back by
                    // prefixing minecraft:, so flame resolves to minecraft:flame.
                    base.add(rl.m_135815_());
                }
                // Short alias for jujutsucraft: /cwe aura particle jc_red -> jujutsucraft:particle_red
                if ("jujutsucraft".equals(rl.m_135827_())) {
                    String path = rl.m_135815_();
                    // Example: a path particle_red gives jc_red, and a path without the prefix
                    // such as spark gives jc_spark. resolveParticleId turns jc_spark into
                    // particle_spark, so an alias built from an unprefixed path resolves only if a
                    // particle_spark entry also exists in that namespace.
                    String shortName = "jc_" + (path.startsWith("particle_") ? path.substring("particle_".length()) : path);
                    base.add(shortName);
                }
            }
        });

        // The merged set is handed to the suggestion builder, which matches entries against the
        // text already typed for the argument.
        return SharedSuggestionProvider.m_82970_(base, b);
    }

    /**
     * Shared provider for every argument that takes a simple particle name: the weapon aura
     * particle id, /cwe aura set and the scroll aura particle id.
     */
    private static final SuggestionProvider<CommandSourceStack> ALL_SIMPLE_PARTICLE_SUGGESTER = AbilityCommands::suggestAllParticles;

    /**
     * Suggests every registered block id in full namespace:path form; the block argument is still
     * checked against the registry when the command runs, since any well-formed id can be typed.
     */
    private static final SuggestionProvider<CommandSourceStack> ALL_BLOCK_SUGGESTER =
            (ctx, b) -> SharedSuggestionProvider.m_82981_(
                    ForgeRegistries.BLOCKS.getKeys().stream().map(ResourceLocation::toString), b);

    /**
     * Same pattern for item ids, used by the aura item, ghost item and scroll aura item arguments.
     */
    private static final SuggestionProvider<CommandSourceStack> ALL_ITEM_SUGGESTER =
            (ctx, b) -> SharedSuggestionProvider.m_82981_(
                    ForgeRegistries.ITEMS.getKeys().stream().map(ResourceLocation::toString), b);

    /** Converts user input ("flame", "minecraft:dust", "jc_red") into a registered particle id string, or null if invalid. */
    private static String resolveParticleId(String input) {
        // Blank or null input yields null, which callers treat as unresolved.
        if (input == null || input.isBlank()) return null;
        // Trimmed and lowercased with Locale.ROOT so FLAME or Minecraft:Flame still match registry
        // ids and the result does not depend on the server's default locale.
        String s = input.trim().toLowerCase(Locale.ROOT);

        // JJK short alias: jc_red -> jujutsucraft:particle_red
        if (s.startsWith("jc_")) {
            // Drops the three-character jc_ prefix, leaving the tail of the alias.
            String tail = s.substring(3);
            // The particle_ prefix is added only when missing, so jc_red and jc_particle_red both
            // end up as particle_red.
            String path = tail.startsWith("particle_") ? tail : "particle_" + tail;
            ResourceLocation rl = new ResourceLocation("jujutsucraft", path);
            // The alias resolves only into the one namespace built above; a path not registered
            // there gives null rather than falling back to minecraft.
            return ForgeRegistries.PARTICLE_TYPES.containsKey(rl) ? rl.toString() : null;
        }

        // Already a full id?
        if (s.indexOf(':') >= 0) {
            // A colon means the user typed a full id; an id the ResourceLocation constructor
            // refuses, such as one with an illegal character, throws and the catch turns it into
            // null.
            try {
                ResourceLocation rl = new ResourceLocation(s);
                return ForgeRegistries.PARTICLE_TYPES.containsKey(rl) ? rl.toString() : null;
            } catch (Exception e) { return null; }
        }

        // Bare name -> minecraft:<name>
        try {
            // Any other word is taken as a vanilla path, so lava becomes minecraft:lava; a word
            // that is not a registered vanilla particle gives null.
            ResourceLocation rl = new ResourceLocation("minecraft", s);
            return ForgeRegistries.PARTICLE_TYPES.containsKey(rl) ? rl.toString() : null;
        } catch (Exception e) { return null; }
    }

    /** Try to resolve to a valid registered particle id; if invalid, keep original string */
    private static String normalizeParticleIdOrKeep(String input) {
        // Falls back to the raw input, untrimmed and in its original case, when resolution fails;
        // the scroll particle command stores that fallback, and the weapon particle command
        // validates it afterwards.
        String resolved = resolveParticleId(input);
        return resolved != null ? resolved : input;
    }

    /** Returns null if ok; otherwise an error string. Only simple particles allowed. */
    private static String validateSimpleParticle(String id) {
        // The single-argument ResourceLocation constructor fills in the minecraft namespace for a
        // bare id, so foo is checked as minecraft:foo.
        try {
            ResourceLocation rl = new ResourceLocation(id);
            ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(rl);
            // An id that parses but names no registered particle is reported as unknown.
            if (type == null) return "Unknown particle: " + id;
            // null signals success to the caller and is the only return that lets a command
            // proceed.
            if (type instanceof SimpleParticleType) return null;
            // Registered but parameterized types such as minecraft:dust land here.
            return "Particle '" + id + "' requires parameters; the aura system currently supports only simple particles.";
        } catch (Exception e) {
            // Parse failures from ids with illegal characters end up here instead of escaping the
            // command.
            return "Invalid particle id: " + id;
        }
    }

    // ---- Commands ----

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        // Every command tree is added to this dispatcher from the registration event; nothing is
        // registered anywhere else in this class.
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();

        // Anyone can toggle their own aura
        d.register(Commands.m_82127_("aura")
                .then(Commands.m_82127_("toggle").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    // The source's entity may be null, as for the console, or not a player; both
                    // cases fall to the Players only. message with result 0.
                    Entity entity = src.m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        CompoundTag root = sp.getPersistentData();
                        CompoundTag mod  = root.m_128469_("dorlero");
                        // A missing AuraEnabled key counts as enabled, so the first toggle on a
                        // fresh player writes false and reports DISABLED.
                        boolean current  = mod.m_128441_("AuraEnabled") ? mod.m_128471_("AuraEnabled") : true;
                        boolean next     = !current;
                        mod.m_128379_("AuraEnabled", next);
                        // The mod compound is stored back under "dorlero" so that a newly
                        // created one is kept in persistent data.
                        root.m_128365_("dorlero", mod);
                        // The new flag is passed to Net.sendAura only after the stored value is
                        // updated, so what is stored and what is sent agree.
                        Net.sendAura(sp, next);
                        src.m_288197_(() -> Component.m_237113_("Aura particles " + (next ? "ENABLED" : "DISABLED")), true);
                        return 1;
                    }
                    src.m_288197_(() -> Component.m_237113_("Players only."), false);
                    return 0;
                }))
                .then(Commands.m_82127_("on").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity entity = src.m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        CompoundTag root = sp.getPersistentData();
                        CompoundTag mod  = root.m_128469_("dorlero");
                        // Sets the flag without reading the old one, so repeating /aura on stores
                        // true and sends true again each time.
                        mod.m_128379_("AuraEnabled", true);
                        root.m_128365_("dorlero", mod);
                        Net.sendAura(sp, true);
                        src.m_288197_(() -> Component.m_237113_("Aura particles ENABLED"), true);
                        return 1;
                    }
                    src.m_288197_(() -> Component.m_237113_("Players only."), false);
                    return 0;
                }))
                .then(Commands.m_82127_("off").executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    Entity entity = src.m_81373_();
                    if (entity instanceof ServerPlayer sp) {
                        CompoundTag root = sp.getPersistentData();
                        CompoundTag mod  = root.m_128469_("dorlero");
                        // Mirror of /aura on with false; running it twice leaves the flag false
                        // and sends false again.
                        mod.m_128379_("AuraEnabled", false);
                        root.m_128365_("dorlero", mod);
                        Net.sendAura(sp, false);
                        src.m_288197_(() -> Component.m_237113_("Aura particles DISABLED"), true);
                        return 1;
                    }
                    src.m_288197_(() -> Component.m_237113_("Players only."), false);
                    return 0;
                }))
        );

        // OP-only payload + ghost/aura setup
        d.register(Commands.m_82127_("cwe")
                .requires(src -> src.m_6761_(2))

                // Imbue / skills
                .then(Commands.m_82127_("imbue")
                        .then(Commands.m_82129_("effect_id", ResourceLocationArgument.m_106984_())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        StreamSupport.stream(ForgeRegistries.MOB_EFFECTS.getKeys().spliterator(), false)
                                                .map(ResourceLocation::toString), builder))
                                .executes(ctx -> imbue(ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(), 0, 200, 1.0, "target", 0))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                        .executes(ctx -> imbue(ctx.getSource(),
                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                IntegerArgumentType.getInteger(ctx, "level"), 200, 1.0, "target", 0))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> imbue(ctx.getSource(),
                                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                        IntegerArgumentType.getInteger(ctx, "duration"), 1.0, "target", 0))
                                                .then(Commands.m_82129_("chance", DoubleArgumentType.doubleArg(0.0, 1.0))
                                                        .executes(ctx -> imbue(ctx.getSource(),
                                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                DoubleArgumentType.getDouble(ctx, "chance"), "target", 0))
                                                        .then(Commands.m_82129_("apply_to", StringArgumentType.word())
                                                                .executes(ctx -> imbue(ctx.getSource(),
                                                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                                        IntegerArgumentType.getInteger(ctx, "duration"),
                                                                        DoubleArgumentType.getDouble(ctx, "chance"),
                                                                        StringArgumentType.getString(ctx, "apply_to"), 0))
                                                                .then(Commands.m_82129_("cooldown", IntegerArgumentType.integer(0))
                                                                        .executes(ctx -> imbue(ctx.getSource(),
                                                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                                DoubleArgumentType.getDouble(ctx, "chance"),
                                                                                StringArgumentType.getString(ctx, "apply_to"),
                                                                                IntegerArgumentType.getInteger(ctx, "cooldown"))))))))))
                .then(Commands.m_82127_("skill")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(List.of(
                                                "shockwave","energywave","observationpulse","afterimage","dimslip",
                                                "shadowstitch","conqueror","starfall","getsuga","fullcounter",
                                                "rift","shockguard","shadowecho","blackflash","hollowscreech",
                                                "pinpointsever","bubbleknives","sundawn","silentveil","smokescreen",
                                                "thunderclap"
                                        ), b))
                                        .executes(ctx -> {
                                            // Binds a skill name to the held item; an empty main
                                            // hand is refused before any tag is created on the
                                            // stack.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer player = src.m_81375_();
                                            ItemStack stack = player.m_21205_();
                                            if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold a weapon/item in main hand.")); return 0; }
                                            // Lowercased before validation so SHOCKWAVE and
                                            // shockwave bind the same id; this call uses the
                                            // default locale.
                                            String name = StringArgumentType.getString(ctx, "name").toLowerCase();
                                            // SkillIds.isValid decides acceptance; the suggestion
                                            // list is only a hint, and any single word may be
                                            // typed.
                                            if (!SkillIds.isValid(name)) { src.m_81352_(Component.m_237113_("Unknown skill: " + name)); return 0; }

                                            // Creates the item tag if the stack has none, then
                                            // fetches the cwe compound from it.
                                            CompoundTag tag = stack.m_41784_();
                                            CompoundTag root = tag.m_128469_("cwe");
                                            // When cwe is absent, the fetched compound is not yet
                                            // part of the tag, so it is attached first; the put
                                            // after the writes stores it again either way.
                                            if (!tag.m_128441_("cwe")) tag.m_128365_("cwe", root);
                                            root.m_128359_("skill_id", name);
                                            // Removing skill_last_used drops any value left from
                                            // an earlier binding together with the rebinding.
                                            root.m_128473_("skill_last_used");
                                            tag.m_128365_("cwe", root);
                                            src.m_288197_(() -> Component.m_237113_("Bound skill: " + name), true);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> {
                                    // Removes the skill binding keys from the held item's cwe
                                    // compound; skill_cd is left in place, so a cooldown set
                                    // earlier survives a clear.
                                    CommandSourceStack src = ctx.getSource();
                                    ServerPlayer player = src.m_81375_();
                                    ItemStack stack = player.m_21205_();
                                    if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold an item.")); return 0; }
                                    CompoundTag tag = stack.m_41784_();
                                    CompoundTag root = tag.m_128469_("cwe");
                                    root.m_128473_("skill_id");
                                    root.m_128473_("skill_last_used");
                                    // Putting cwe back also stores it when it was absent, so
                                    // clearing an item that had no skill leaves an empty cwe
                                    // entry.
                                    tag.m_128365_("cwe", root);
                                    src.m_288197_(() -> Component.m_237113_("Cleared weapon skill."), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("cooldown")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 2400))
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer player = src.m_81375_();
                                            ItemStack stack = player.m_21205_();
                                            if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold an item.")); return 0; }

                                            // The argument already limits ticks to 0..2400, which
                                            // is at most 120 seconds.
                                            int cd = IntegerArgumentType.getInteger(ctx, "ticks");
                                            CompoundTag tag = stack.m_41784_();
                                            CompoundTag root = tag.m_128469_("cwe");
                                            if (!tag.m_128441_("cwe")) tag.m_128365_("cwe", root);
                                            // Stored as an int under skill_cd beside skill_id,
                                            // whether or not a skill is bound yet.
                                            root.m_128405_("skill_cd", cd);
                                            tag.m_128365_("cwe", root);

                                            // Seconds are shown as ticks/20.0, so 30 prints as
                                            // 1.5s and 2400 as 120.0s.
                                            src.m_288197_(() -> Component.m_237113_("Set skill cooldown: " + cd + " ticks (" + (cd/20.0) + "s)"), true);
                                            return 1;
                                        }))))

                // AURA commands
                .then(Commands.m_82127_("aura")
                        .then(Commands.m_82127_("particle")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ALL_SIMPLE_PARTICLE_SUGGESTER)
                                        .executes(ctx -> {
                                            // Sets a simple particle on the held weapon's aura
                                            // config after resolving aliases and checking the
                                            // type.
                                            CommandSourceStack src = ctx.getSource();
                                            // A non-player source returns 0 without a message,
                                            // unlike imbue, which explains the refusal.
                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            // All weapon aura data sits in the compound that
                                            // NbtKeys.root returns for this stack.
                                            CompoundTag root = NbtKeys.root(stack);

                                            String raw = StringArgumentType.getString(ctx, "id");
                                            // Trace for jc_red: normalization gives particle_red
                                            // under the alias namespace, the second resolve hits
                                            // the full-id branch and returns the same id, and that
                                            // id is validated. For an unknown word like foo, both
                                            // resolves miss, toValidate stays foo, and validation
                                            // reports Unknown particle: foo.
                                            String id = normalizeParticleIdOrKeep(raw);

                                            String resolved = resolveParticleId(id); // null if unknown
                                            String toValidate = resolved != null ? resolved : id;

                                            // Only simple types pass; any other id returns here
                                            // before the aura config is written.
                                            String err = validateSimpleParticle(toValidate);
                                            if (err != null) { src.m_81352_(Component.m_237113_(err)); return 0; }

                                            // The config is read with from, only the particle
                                            // field is changed, and it is written back with to, so
                                            // the other fields pass through whatever from read.
                                            AuraConfig c = AuraConfig.from(root);
                                            c.particle = toValidate;
                                            c.to(root);

                                            // The kind marker and its extra keys are written after
                                            // c.to(root), into the aura compound as it stands
                                            // after that write, and the compound is then put back
                                            // under aura.
                                            CompoundTag aura = root.m_128469_("aura");
                                            aura.m_128359_("particle_kind", "simple");
                                            // Removing the dust, block and item extras keeps one
                                            // rule for the aura compound: only the extra keys of
                                            // the current particle_kind are present.
                                            aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
                                            aura.m_128473_("block");
                                            aura.m_128473_("item");
                                            root.m_128365_("aura", aura);

                                            // Reports c.particle, the resolved id, not the raw
                                            // text typed.
                                            src.m_288197_(() -> Component.m_237113_("Aura particle set: " + c.particle), false);
                                            return 1;
                                        }))
                                .then(Commands.m_82127_("dust")
                                        .then(Commands.m_82129_("r", DoubleArgumentType.doubleArg(0.0,1.0))
                                                .then(Commands.m_82129_("g", DoubleArgumentType.doubleArg(0.0,1.0))
                                                        .then(Commands.m_82129_("b", DoubleArgumentType.doubleArg(0.0,1.0))
                                                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.01,4.0))
                                                                        .executes(ctx -> {
                                                                            // The argument ranges already hold the colour
                                                                            // components to 0..1 and scale to 0.01..4, so no
                                                                            // extra clamping is done here.
                                                                            CommandSourceStack src = ctx.getSource();
                                                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                                                            CompoundTag root = NbtKeys.root(stack);

                                                                            AuraConfig c = AuraConfig.from(root);
                                                                            // The config particle is fixed to minecraft:dust;
                                                                            // colour and size live only in the dust_* keys of
                                                                            // the aura compound.
                                                                            c.particle = "minecraft:dust";
                                                                            c.to(root);

                                                                            CompoundTag aura = root.m_128469_("aura");
                                                                            aura.m_128359_("particle_kind", "dust");
                                                                            // Each component is narrowed from double to float
                                                                            // before storage.
                                                                            aura.m_128350_("dust_r", (float)DoubleArgumentType.getDouble(ctx,"r"));
                                                                            aura.m_128350_("dust_g", (float)DoubleArgumentType.getDouble(ctx,"g"));
                                                                            aura.m_128350_("dust_b", (float)DoubleArgumentType.getDouble(ctx,"b"));
                                                                            aura.m_128350_("dust_scale",(float)DoubleArgumentType.getDouble(ctx,"scale"));
                                                                            aura.m_128473_("block");
                                                                            aura.m_128473_("item");
                                                                            root.m_128365_("aura", aura);

                                                                            // The message reads the stored floats back and
                                                                            // formats them with two decimals, so r 0.333 is
                                                                            // shown as 0.33.
                                                                            src.m_288197_(() -> Component.m_237113_(String.format(
                                                                                    "Aura particle set: dust r=%.2f g=%.2f b=%.2f s=%.2f",
                                                                                    aura.m_128457_("dust_r"),aura.m_128457_("dust_g"),aura.m_128457_("dust_b"),aura.m_128457_("dust_scale")
                                                                            )), false);
                                                                            return 1;
                                                                        }))))))
                                .then(Commands.m_82127_("block")
                                        .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_())
                                                .suggests(ALL_BLOCK_SUGGESTER)
                                                .executes(ctx -> {
                                                    // Sets block particles; the chosen block id is kept
                                                    // in the aura compound's block key.
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                                    ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                                    CompoundTag root = NbtKeys.root(stack);

                                                    ResourceLocation rl = ResourceLocationArgument.m_107011_(ctx, "block");
                                                    // ResourceLocationArgument accepts any well-formed
                                                    // id, so this registry check is what rejects names
                                                    // that are not blocks; minecraft:diamond parses but
                                                    // is refused.
                                                    if (!ForgeRegistries.BLOCKS.containsKey(rl)) {
                                                        src.m_81352_(Component.m_237113_("Unknown block: " + rl));
                                                        return 0;
                                                    }

                                                    AuraConfig c = AuraConfig.from(root);
                                                    // The config particle becomes minecraft:block, a
                                                    // parameterized type that is set only through this
                                                    // branch and never passes validateSimpleParticle.
                                                    c.particle = "minecraft:block";
                                                    c.to(root);

                                                    CompoundTag aura = root.m_128469_("aura");
                                                    aura.m_128359_("particle_kind", "block");
                                                    aura.m_128359_("block", rl.toString());
                                                    // The item and dust_* keys are removed so the block
                                                    // kind is the only one with extra data.
                                                    aura.m_128473_("item");
                                                    aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
                                                    root.m_128365_("aura", aura);

                                                    src.m_288197_(() -> Component.m_237113_("Aura particle set: block " + rl), false);
                                                    return 1;
                                                })))
                                .then(Commands.m_82127_("item")
                                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                                .suggests(ALL_ITEM_SUGGESTER)
                                                .executes(ctx -> {
                                                    // Item counterpart of the block branch: a
                                                    // registry-checked item id, config particle
                                                    // minecraft:item, and every other kind's extra keys
                                                    // removed.
                                                    CommandSourceStack src = ctx.getSource();
                                                    ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                                    ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                                    CompoundTag root = NbtKeys.root(stack);

                                                    ResourceLocation rl = ResourceLocationArgument.m_107011_(ctx, "item");
                                                    if (!ForgeRegistries.ITEMS.containsKey(rl)) {
                                                        src.m_81352_(Component.m_237113_("Unknown item: " + rl));
                                                        return 0;
                                                    }

                                                    AuraConfig c = AuraConfig.from(root);
                                                    c.particle = "minecraft:item";
                                                    c.to(root);

                                                    CompoundTag aura = root.m_128469_("aura");
                                                    aura.m_128359_("particle_kind", "item");
                                                    aura.m_128359_("item", rl.toString());
                                                    aura.m_128473_("block");
                                                    aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
                                                    root.m_128365_("aura", aura);

                                                    src.m_288197_(() -> Component.m_237113_("Aura particle set: item " + rl), false);
                                                    return 1;
                                                }))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(ALL_SIMPLE_PARTICLE_SUGGESTER)
                                        .executes(ctx -> auraPreset(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("ghost")
                                .then(Commands.m_82127_("item")
                                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                                .suggests(ALL_ITEM_SUGGESTER)
                                                .executes(ctx -> setGhostItem(ctx.getSource(),
                                                        ResourceLocationArgument.m_107011_(ctx, "item").toString(), 0.7))
                                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.2, 2.5))
                                                        .executes(ctx -> setGhostItem(ctx.getSource(),
                                                                ResourceLocationArgument.m_107011_(ctx, "item").toString(),
                                                                DoubleArgumentType.getDouble(ctx, "scale")))))))
                        .then(Commands.m_82127_("preset")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests((c,b) -> SharedSuggestionProvider.m_82970_(List.of(
                                                "smoke","large_smoke","campfire_cosy_smoke","campfire_signal_smoke",
                                                "flame","soul_fire_flame","lava","ash","white_ash",
                                                "dripping_water","dripping_lava","dripping_obsidian_tear","dripping_honey",
                                                "falling_honey","dripping_dripstone_lava","dripping_dripstone_water",
                                                "bubble","bubble_column_up","bubble_pop","happy_villager","angry_villager",
                                                "composter","wax_on","wax_off","scrape","spore_blossom_air","sneeze",
                                                "enchanted_hit","enchant","instant_effect","entity_effect","witch","end_rod",
                                                "dragon_breath","totem_of_undying","portal","reverse_portal","glow","note",
                                                "electric_spark","soul","mycelium","basalt_deltas","warped_spore","crimson_spore",
                                                "glow_squid_ink","dust","block","item",
                                                "explosion","explosion_emitter","flash","splash","fishing","underwater","rain","snowflake"
                                        ), b))
                                        .executes(ctx -> auraPreset(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.m_82127_("count")
                                .then(Commands.m_82129_("n", IntegerArgumentType.integer(1,6))
                                        .executes(ctx -> {
                                            // Sets the aura count field, which the argument limits
                                            // to 1..6.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(stack);
                                            AuraConfig c = AuraConfig.from(root);
                                            // The clamp repeats the argument's 1..6 bounds, so the
                                            // stored count stays in range even if the argument
                                            // range is widened.
                                            c.count = Math.max(1, Math.min(6, IntegerArgumentType.getInteger(ctx,"n")));
                                            c.to(root);
                                            src.m_288197_(() -> Component.m_237113_("Aura count set to " + c.count), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("style")
                                .then(Commands.m_82129_("style", StringArgumentType.word())
                                        .suggests((ctx,b) -> SharedSuggestionProvider.m_82970_(List.of(
                                                "classic","ground_halo","orbit","helix","rain",
                                                "dual_orbit","pulse_ring","pillars","double_helix",
                                                "comet","crown","petals","arm_orbit","arm_static","arm_band",
                                                "arm_rings","arm_sparks","arm_ribbon","arm_pulse","weapon_orbit",
                                                "weapon_static","weapon_comet","arm_glow","arm_rings_static",
                                                "arm_ribbon_static","arm_sparks_static"
                                        ), b))
                                        .executes(ctx -> {
                                            // Any single word is stored as the style; the
                                            // suggestion list does not restrict input, so an
                                            // unlisted word is written as given.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(stack);
                                            AuraConfig c = AuraConfig.from(root);
                                            c.style = StringArgumentType.getString(ctx,"style");
                                            c.to(root);
                                            src.m_288197_(() -> Component.m_237113_("Aura style set: " + c.style), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("theme")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests((c,b) -> SharedSuggestionProvider.m_82970_(List.of(
                                                "black_flash_helix","rain_flame","ground_crown","orbit_blue"), b))
                                        .executes(ctx -> {
                                            // Applies one of four fixed bundles of config fields;
                                            // any field a bundle does not set keeps the value read
                                            // by from.
                                            CommandSourceStack s = ctx.getSource();
                                            ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                            ItemStack st = p.m_21205_(); if (st.m_41619_()) { s.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(st);
                                            AuraConfig c = AuraConfig.from(root);
                                            // Lowercased so the theme match ignores case; the
                                            // feedback echoes the lowercased name.
                                            String tname = StringArgumentType.getString(ctx,"name").toLowerCase();
                                            switch (tname) {
                                                // Particle values here are stored as written,
                                                // without resolveParticleId or
                                                // validateSimpleParticle, so rain_flame stores the
                                                // bare name flame rather than minecraft:flame.
                                                case "black_flash_helix"  -> { c.particle="jujutsucraft:particle_black_flash_1"; c.style="helix"; c.count=1; c.period=2; c.speed=1.2; c.chance=0.8; }
                                                case "rain_flame"         -> { c.particle="flame"; c.style="rain"; c.count=2; c.period=3; c.speed=0.9; c.chance=1.0; }
                                                // ground_crown and orbit_blue set no chance, so they
                                                // keep whatever chance the item already had.
                                                case "ground_crown"       -> { c.particle="enchanted_hit"; c.style="ground_halo"; c.count=1; c.period=2; c.speed=1.0; }
                                                case "orbit_blue"         -> { c.particle="jujutsucraft:particle_blue"; c.style="orbit"; c.count=2; c.period=2; c.speed=1.0; }
                                                // An unknown theme sends an error and returns before
                                                // c.to(root), so nothing is written.
                                                default -> { s.m_81352_(Component.m_237113_("Unknown theme.")); return 0; }
                                            }
                                            c.to(root);
                                            s.m_288197_(() -> Component.m_237113_("Theme applied: " + tname), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("chance")
                                .then(Commands.m_82129_("p", DoubleArgumentType.doubleArg(0.0, 1.0))
                                        .executes(ctx -> {
                                            // Emit chance is bounded to 0..1 by the argument and
                                            // printed with two decimals, so 0.125 shows as 0.13.
                                            CommandSourceStack s = ctx.getSource();
                                            ServerPlayer ply = s.m_230896_(); if (ply == null) return 0;
                                            ItemStack st = ply.m_21205_(); if (st.m_41619_()) { s.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(st);
                                            AuraConfig c = AuraConfig.from(root);
                                            c.chance = DoubleArgumentType.getDouble(ctx, "p");
                                            c.to(root);
                                            s.m_288197_(() -> Component.m_237113_("Aura emit chance set: "+String.format("%.2f", c.chance)), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("speed")
                                .then(Commands.m_82129_("v", DoubleArgumentType.doubleArg(0.05, 5.0))
                                        .executes(ctx -> {
                                            // Speed is bounded to 0.05..5.0 by the argument and
                                            // stored as given.
                                            CommandSourceStack s = ctx.getSource();
                                            ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { s.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(stack);
                                            AuraConfig c = AuraConfig.from(root);
                                            c.speed = DoubleArgumentType.getDouble(ctx,"v");
                                            c.to(root);
                                            s.m_288197_(() -> Component.m_237113_("Aura speed set: "+String.format("%.2f", c.speed)), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("period")
                                .then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1,20))
                                        .executes(ctx -> {
                                            // Period in ticks is bounded to 1..20 by the argument;
                                            // 20 ticks is one second at the normal tick rate.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(stack);
                                            AuraConfig c = AuraConfig.from(root);
                                            // Same bound-repeating clamp as count, here 1..20.
                                            c.period = Math.max(1, Math.min(20, IntegerArgumentType.getInteger(ctx, "ticks")));
                                            c.to(root);
                                            src.m_288197_(() -> Component.m_237113_("Aura period set to " + c.period + " ticks"), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("mode")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .suggests((ctx,b) -> SharedSuggestionProvider.m_82970_(List.of("breathing","constant"), b))
                                        .executes(ctx -> {
                                            // Mode accepts any word; breathing and constant are
                                            // only suggestions.
                                            CommandSourceStack src = ctx.getSource();
                                            ServerPlayer p = src.m_230896_(); if (p == null) return 0;
                                            ItemStack stack = p.m_21205_(); if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
                                            CompoundTag root = NbtKeys.root(stack);
                                            AuraConfig cfg = AuraConfig.from(root);
                                            cfg.mode = StringArgumentType.getString(ctx,"mode");
                                            cfg.to(root);
                                            src.m_288197_(() -> Component.m_237113_("Aura mode set: " + cfg.mode), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> auraClear(ctx.getSource()))))

                // ---- Preset Scroll helpers ----
                .then(Commands.m_82127_("give")
                        .then(Commands.m_82127_("scroll")
                                .executes(ctx -> {
                                    // Gives a blank preset scroll with no tag data.
                                    ServerPlayer p = ctx.getSource().m_230896_();
                                    if (p == null) return 0;
                                    ItemStack stack = new ItemStack(ModItems.PRESET_SCROLL.get());
                                    // If the inventory cannot take the stack, it is dropped at the
                                    // player instead, so the command still succeeds with a full
                                    // inventory.
                                    if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gave Preset Scroll."), false);
                                    return 1;
                                })
                                .then(Commands.m_82127_("sealed")
                                        .executes(ctx -> {
                                            // Builds a scroll that already carries one preset: a
                                            // titled entry with an aura compound, an effect list
                                            // and a consume flag, stored under scroll_presets and
                                            // marked sealed.
                                            ServerPlayer p = ctx.getSource().m_230896_();
                                            if (p == null) return 0;
                                            ItemStack stack = new ItemStack(ModItems.PRESET_SCROLL.get());
                                            CompoundTag tag = stack.m_41784_();
                                            ListTag arr = new ListTag();

                                            CompoundTag preset = new CompoundTag();
                                            preset.m_128359_("title", "JJK Red Rain");

                                            CompoundTag aura = new CompoundTag();
                                            // The aura keys here are the same ones the scroll aura
                                            // commands write into scroll_blueprint: particle,
                                            // style, count, period, radius, speed, chance and
                                            // mode.
                                            aura.m_128359_("particle", "jujutsucraft:particle_red");
                                            aura.m_128359_("style", "rain");
                                            aura.m_128405_("count", 1);
                                            aura.m_128405_("period", 3);
                                            aura.m_128347_("radius", 1.8);
                                            aura.m_128347_("speed", 1.0);
                                            aura.m_128347_("chance", 1.0);
                                            aura.m_128359_("mode", "constant");
                                            preset.m_128365_("aura", aura);

                                            // The effect entry uses the keys that
                                            // addEffectToScroll writes: id, level, duration,
                                            // chance, to and cd. A duration of 120 ticks is six
                                            // seconds.
                                            ListTag effects = new ListTag();
                                            CompoundTag e1 = new CompoundTag();
                                            e1.m_128359_("id", "minecraft:slowness");
                                            e1.m_128405_("level", 1);
                                            e1.m_128405_("duration", 120);
                                            e1.m_128347_("chance", 1.0);
                                            e1.m_128359_("to", "target");
                                            e1.m_128405_("cd", 0);
                                            effects.add(e1);
                                            preset.m_128365_("effects", effects);

                                            preset.m_128379_("consume", false);
                                            arr.add(preset);

                                            // The preset list goes under scroll_presets, with
                                            // cwe_preset_idx 0 selecting its only entry; the /cwe
                                            // scroll subcommands below work on a separate
                                            // scroll_blueprint compound instead.
                                            tag.m_128365_("scroll_presets", arr);
                                            tag.m_128405_("cwe_preset_idx", 0);
                                            // Sealed is set on the new stack before it is handed
                                            // out, so the scroll arrives already sealed.
                                            tag.m_128379_("sealed", true);

                                            if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Gave Sealed Preset Scroll (Red Rain)."), false);
                                            return 1;
                                        })))
                )
                .then(Commands.m_82127_("scroll")
                        // gate all scroll subcommands behind perms
                        .requires(src -> src.m_6761_(2))

                        .executes(ctx -> {
                            // Running /cwe scroll with no subcommand only prints usage and returns
                            // 0.
                            ctx.getSource().m_81352_(Component.m_237113_("Usage: /cwe scroll <aura|effect|seal|unseal|info>"));
                            return 0;
                        })

                        .then(Commands.m_82127_("seal")
                                .executes(ctx -> {
                                    CommandSourceStack s = ctx.getSource();
                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                    ItemStack scroll = p.m_21205_();
                                    // An empty hand and any item other than the registered preset
                                    // scroll are both refused before the tag is touched.
                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                    }
                                    CompoundTag tag = scroll.m_41784_();
                                    // Only the sealed boolean changes; presets and blueprint are
                                    // untouched, and unseal below sets it back to false.
                                    tag.m_128379_("sealed", true);
                                    s.m_288197_(() -> Component.m_237113_("Scroll sealed (shows enchanted glint)."), false);
                                    return 1;
                                }))

                        .then(Commands.m_82127_("unseal")
                                .executes(ctx -> {
                                    CommandSourceStack s = ctx.getSource();
                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                    ItemStack scroll = p.m_21205_();
                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                    }
                                    CompoundTag tag = scroll.m_41784_();
                                    tag.m_128379_("sealed", false);
                                    s.m_288197_(() -> Component.m_237113_("Scroll unsealed."), false);
                                    return 1;
                                }))

                        .then(Commands.m_82127_("info")
                                .executes(ctx -> {
                                    CommandSourceStack s = ctx.getSource();
                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                    ItemStack scroll = p.m_21205_();
                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                    }
                                    CompoundTag tag = scroll.m_41784_();
                                    // A scroll that was never sealed has no sealed key and reads
                                    // as false.
                                    boolean sealed = tag.m_128471_("sealed");
                                    // When scroll_blueprint is absent this yields an empty
                                    // compound, which HasBlueprint reports as false.
                                    CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                    s.m_288197_(() -> Component.m_237113_("Sealed="+sealed+"  HasBlueprint="+(!bp.m_128456_())), false);
                                    // Type 10 is the NBT compound tag id, so an aura key that
                                    // holds some other tag type is skipped.
                                    if (!bp.m_128456_() && bp.m_128425_("aura", 10)) {
                                        CompoundTag a = bp.m_128469_("aura");
                                        // Only particle, style and mode are shown; the numeric
                                        // aura fields are not printed.
                                        s.m_288197_(() -> Component.m_237113_("Aura: particle="+a.m_128461_("particle")+" style="+a.m_128461_("style")+" mode="+a.m_128461_("mode")), false);
                                    }
                                    return 1;
                                }))

                        // /cwe scroll aura ...
                        .then(Commands.m_82127_("aura")
                                .then(Commands.m_82127_("particle")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(ALL_SIMPLE_PARTICLE_SUGGESTER)
                                                .executes(ctx -> {
                                                    // Sets the particle in the scroll blueprint's aura
                                                    // compound, creating the blueprint or aura compound
                                                    // as needed.
                                                    CommandSourceStack s = ctx.getSource();
                                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                    ItemStack scroll = p.m_21205_();
                                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                    }
                                                    CompoundTag tag = scroll.m_41784_();
                                                    CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                    // An empty blueprint is replaced by a new compound
                                                    // that is attached to the tag at once, so later
                                                    // writes into bp reach the stack even when the
                                                    // blueprint key was missing.
                                                    if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                    // An aura key of another tag type is ignored and
                                                    // replaced with a fresh compound, which the put on
                                                    // bp below attaches.
                                                    CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();

                                                    String raw = StringArgumentType.getString(ctx, "id");
                                                    // Unlike the weapon command, the id is not validated
                                                    // here: a name that resolves is stored in full form,
                                                    // and any other name is stored exactly as typed.
                                                    String normalized = normalizeParticleIdOrKeep(raw);

                                                    aura.m_128359_("particle", normalized);
                                                    aura.m_128359_("particle_kind", "simple");
                                                    // The dust, block and item extras are removed so the
                                                    // simple kind is the only one described.
                                                    aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b");
                                                    aura.m_128473_("dust_scale"); aura.m_128473_("block"); aura.m_128473_("item");
                                                    bp.m_128365_("aura", aura);

                                                    s.m_288197_(() -> Component.m_237113_("Scroll aura particle set: " + normalized), false);
                                                    return 1;
                                                }))
                                        .then(Commands.m_82127_("dust")
                                                .then(Commands.m_82129_("r", DoubleArgumentType.doubleArg(0,1))
                                                        .then(Commands.m_82129_("g", DoubleArgumentType.doubleArg(0,1))
                                                                .then(Commands.m_82129_("b", DoubleArgumentType.doubleArg(0,1))
                                                                        .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.01,4))
                                                                                .executes(ctx -> {
                                                                                    // Dust on the scroll mirrors the weapon dust command
                                                                                    // but writes straight into the blueprint aura
                                                                                    // compound, with no AuraConfig round trip.
                                                                                    CommandSourceStack s = ctx.getSource();
                                                                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                                                    ItemStack scroll = p.m_21205_();
                                                                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                                                    }
                                                                                    CompoundTag tag = scroll.m_41784_();
                                                                                    CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                                                    if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                                                    CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();

                                                                                    aura.m_128359_("particle_kind", "dust");
                                                                                    aura.m_128359_("particle", "minecraft:dust");
                                                                                    aura.m_128350_("dust_r", (float)DoubleArgumentType.getDouble(ctx, "r"));
                                                                                    aura.m_128350_("dust_g", (float)DoubleArgumentType.getDouble(ctx, "g"));
                                                                                    aura.m_128350_("dust_b", (float)DoubleArgumentType.getDouble(ctx, "b"));
                                                                                    aura.m_128350_("dust_scale", (float)DoubleArgumentType.getDouble(ctx, "scale"));
                                                                                    aura.m_128473_("block"); aura.m_128473_("item");
                                                                                    bp.m_128365_("aura", aura);

                                                                                    s.m_288197_(() -> Component.m_237113_("Scroll aura particle set: dust"), false);
                                                                                    return 1;
                                                                                }))))))
                                        .then(Commands.m_82127_("block")
                                                .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_())
                                                        .suggests(ALL_BLOCK_SUGGESTER)
                                                        .executes(ctx -> {
                                                            // Block kind for the scroll: a registry-checked
                                                            // block id stored under block, with particle set to
                                                            // minecraft:block and the other kinds' extras
                                                            // removed.
                                                            CommandSourceStack s = ctx.getSource();
                                                            ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                            ItemStack scroll = p.m_21205_();
                                                            if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                                s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                            }
                                                            CompoundTag tag = scroll.m_41784_();
                                                            CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                            if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                            CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();

                                                            ResourceLocation rl = ResourceLocationArgument.m_107011_(ctx, "block");
                                                            if (!ForgeRegistries.BLOCKS.containsKey(rl)) {
                                                                s.m_81352_(Component.m_237113_("Unknown block: " + rl));
                                                                return 0;
                                                            }

                                                            aura.m_128359_("particle_kind", "block");
                                                            aura.m_128359_("particle", "minecraft:block");
                                                            aura.m_128359_("block", rl.toString());
                                                            aura.m_128473_("item");
                                                            aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
                                                            bp.m_128365_("aura", aura);

                                                            s.m_288197_(() -> Component.m_237113_("Scroll aura particle set: block " + rl), false);
                                                            return 1;
                                                        })))
                                        .then(Commands.m_82127_("item")
                                                .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                                        .suggests(ALL_ITEM_SUGGESTER)
                                                        .executes(ctx -> {
                                                            // Item kind for the scroll, built the same way as
                                                            // the block kind but checked against the item
                                                            // registry.
                                                            CommandSourceStack s = ctx.getSource();
                                                            ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                            ItemStack scroll = p.m_21205_();
                                                            if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                                s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                            }
                                                            CompoundTag tag = scroll.m_41784_();
                                                            CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                            if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                            CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();

                                                            ResourceLocation rl = ResourceLocationArgument.m_107011_(ctx, "item");
                                                            if (!ForgeRegistries.ITEMS.containsKey(rl)) {
                                                                s.m_81352_(Component.m_237113_("Unknown item: " + rl));
                                                                return 0;
                                                            }

                                                            aura.m_128359_("particle_kind", "item");
                                                            aura.m_128359_("particle", "minecraft:item");
                                                            aura.m_128359_("item", rl.toString());
                                                            aura.m_128473_("block");
                                                            aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
                                                            bp.m_128365_("aura", aura);

                                                            s.m_288197_(() -> Component.m_237113_("Scroll aura particle set: item " + rl), false);
                                                            return 1;
                                                        }))))
                                .then(Commands.m_82127_("style")
                                        .then(Commands.m_82129_("style", StringArgumentType.word())
                                                .suggests((ctx,b)-> SharedSuggestionProvider.m_82970_(
                                                        List.of("classic","ground_halo","orbit","helix","rain","dual_orbit","pulse_ring"), b))
                                                .executes(ctx -> {
                                                    // Style accepts any word; the scroll suggestions
                                                    // list fewer styles than the weapon style command,
                                                    // but nothing restricts the input.
                                                    CommandSourceStack s = ctx.getSource();
                                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                    ItemStack scroll = p.m_21205_();
                                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                    }
                                                    CompoundTag tag = scroll.m_41784_();
                                                    CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                    if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                    CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();
                                                    aura.m_128359_("style", StringArgumentType.getString(ctx, "style"));
                                                    bp.m_128365_("aura", aura);
                                                    s.m_288197_(() -> Component.m_237113_("Scroll aura style set."), false);
                                                    return 1;
                                                })))
                                .then(Commands.m_82127_("mode")
                                        .then(Commands.m_82129_("mode", StringArgumentType.word())
                                                .suggests((ctx,b)-> SharedSuggestionProvider.m_82970_(List.of("breathing","constant"), b))
                                                .executes(ctx -> {
                                                    // Mode on the scroll is a free word like the weapon
                                                    // mode; only the aura compound's mode key changes.
                                                    CommandSourceStack s = ctx.getSource();
                                                    ServerPlayer p = s.m_230896_(); if (p == null) return 0;
                                                    ItemStack scroll = p.m_21205_();
                                                    if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                                                        s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
                                                    }
                                                    CompoundTag tag = scroll.m_41784_();
                                                    CompoundTag bp = tag.m_128469_("scroll_blueprint");
                                                    if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
                                                    CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();
                                                    aura.m_128359_("mode", StringArgumentType.getString(ctx, "mode"));
                                                    bp.m_128365_("aura", aura);
                                                    s.m_288197_(() -> Component.m_237113_("Scroll aura mode set."), false);
                                                    return 1;
                                                })))
                                .then(Commands.m_82127_("count").then(Commands.m_82129_("n", IntegerArgumentType.integer(1,6))
                                        .executes(ctx -> setAuraNumberOnScroll(ctx.getSource(), "count", IntegerArgumentType.getInteger(ctx,"n")))))
                                .then(Commands.m_82127_("period").then(Commands.m_82129_("ticks", IntegerArgumentType.integer(1,20))
                                        .executes(ctx -> setAuraNumberOnScroll(ctx.getSource(), "period", IntegerArgumentType.getInteger(ctx,"ticks")))))
                                .then(Commands.m_82127_("radius").then(Commands.m_82129_("r", DoubleArgumentType.doubleArg(0.05,3.0))
                                        .executes(ctx -> setAuraNumberOnScroll(ctx.getSource(), "radius", DoubleArgumentType.getDouble(ctx,"r")))))
                                .then(Commands.m_82127_("speed").then(Commands.m_82129_("v", DoubleArgumentType.doubleArg(0.05,5.0))
                                        .executes(ctx -> setAuraNumberOnScroll(ctx.getSource(), "speed", DoubleArgumentType.getDouble(ctx,"v")))))
                                .then(Commands.m_82127_("chance").then(Commands.m_82129_("p", DoubleArgumentType.doubleArg(0,1))
                                        .executes(ctx -> setAuraNumberOnScroll(ctx.getSource(), "chance", DoubleArgumentType.getDouble(ctx,"p")))))
                        )

                        // /cwe scroll effect ...
                        .then(Commands.m_82127_("effect")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", ResourceLocationArgument.m_106984_())
                                                .suggests((ctx,b) -> SharedSuggestionProvider.m_82981_(
                                                        StreamSupport.stream(ForgeRegistries.MOB_EFFECTS.getKeys().spliterator(), false)
                                                                .map(ResourceLocation::toString), b))
                                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                                .then(Commands.m_82129_("chance", DoubleArgumentType.doubleArg(0,1))
                                                                        .then(Commands.m_82127_("self")
                                                                                .then(Commands.m_82129_("cd", IntegerArgumentType.integer(0))
                                                                                        .executes(ctx -> addEffectToScroll(ctx.getSource(),
                                                                                                ResourceLocationArgument.m_107011_(ctx,"id").toString(),
                                                                                                IntegerArgumentType.getInteger(ctx,"level"),
                                                                                                IntegerArgumentType.getInteger(ctx,"duration"),
                                                                                                DoubleArgumentType.getDouble(ctx,"chance"),
                                                                                                "self",
                                                                                                IntegerArgumentType.getInteger(ctx,"cd")))))
                                                                        .then(Commands.m_82127_("target")
                                                                                .then(Commands.m_82129_("cd", IntegerArgumentType.integer(0))
                                                                                        .executes(ctx -> addEffectToScroll(ctx.getSource(),
                                                                                                ResourceLocationArgument.m_107011_(ctx,"id").toString(),
                                                                                                IntegerArgumentType.getInteger(ctx,"level"),
                                                                                                IntegerArgumentType.getInteger(ctx,"duration"),
                                                                                                DoubleArgumentType.getDouble(ctx,"chance"),
                                                                                                "target",
                                                                                                IntegerArgumentType.getInteger(ctx,"cd"))))))))))
                        .then(Commands.m_82127_("list")
                                .executes(ctx -> listScrollEffects(ctx.getSource())))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                                        .executes(ctx -> removeScrollEffect(ctx.getSource(), IntegerArgumentType.getInteger(ctx,"index")))))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> clearScrollEffects(ctx.getSource()))))
                )

                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("effect_id", ResourceLocationArgument.m_106984_())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82981_(
                                        StreamSupport.stream(
                                                ForgeRegistries.MOB_EFFECTS.getKeys().spliterator(), false)
                                                .map(ResourceLocation::toString), builder))
                                .executes(ctx -> add(ctx.getSource(),
                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                        0, 200, 1.0, "target", 0))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                        .executes(ctx -> add(ctx.getSource(),
                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                IntegerArgumentType.getInteger(ctx, "level"), 200, 1.0, "target", 0))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .executes(ctx -> add(ctx.getSource(),
                                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                        IntegerArgumentType.getInteger(ctx, "duration"), 1.0, "target", 0))
                                                .then(Commands.m_82129_("chance", DoubleArgumentType.doubleArg(0.0, 1.0))
                                                        .executes(ctx -> add(ctx.getSource(),
                                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                DoubleArgumentType.getDouble(ctx, "chance"), "target", 0))
                                                        .then(Commands.m_82129_("apply_to", StringArgumentType.word())
                                                                .executes(ctx -> add(ctx.getSource(),
                                                                        ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                        IntegerArgumentType.getInteger(ctx, "level"),
                                                                        IntegerArgumentType.getInteger(ctx, "duration"),
                                                                        DoubleArgumentType.getDouble(ctx, "chance"),
                                                                        StringArgumentType.getString(ctx, "apply_to"), 0))
                                                                .then(Commands.m_82129_("cooldown", IntegerArgumentType.integer(0))
                                                                        .executes(ctx -> add(ctx.getSource(),
                                                                                ResourceLocationArgument.m_107011_(ctx, "effect_id").toString(),
                                                                                IntegerArgumentType.getInteger(ctx, "level"),
                                                                                IntegerArgumentType.getInteger(ctx, "duration"),
                                                                                DoubleArgumentType.getDouble(ctx, "chance"),
                                                                                StringArgumentType.getString(ctx, "apply_to"),
                                                                                IntegerArgumentType.getInteger(ctx, "cooldown"))))))))))
                .then(Commands.m_82127_("list")
                        .executes(ctx -> list(ctx.getSource())))
                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("which", StringArgumentType.word())
                                .executes(ctx -> remove(ctx.getSource(), StringArgumentType.getString(ctx, "which")))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> clear(ctx.getSource())))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> info(ctx.getSource())))
        );
    }

    // ======= Handlers =======
    private static int imbue(CommandSourceStack src, String id, int level, int duration, double chance, String applyTo, int cd) {
        // Imbue writes a single payload to the held weapon. The effect id must be known to
        // EffectLookup, and the cwe compound is reused when it is present as a compound tag,
        // otherwise started fresh. writeAll receives a list holding only this payload, unlike add,
        // which appends to the list read from the item.
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        // The id comes from a ResourceLocation argument, so it is already in namespace:path form;
        // EffectLookup decides whether it names a real effect.
        if (EffectLookup.byId(id) == null) { src.m_81352_(Component.m_237113_("Unknown effect: ").m_130946_(id)); return 0; }

        CompoundTag itemTag = stack.m_41784_();
        CompoundTag root;
        // Type 10 is the compound tag id; a cwe key of any other type is ignored and replaced by
        // the put below.
        if (itemTag.m_128425_("cwe", 10)) {
            root = itemTag.m_128469_("cwe");
        } else {
            root = new CompoundTag();
        }

        List<EffectPayload> list = new ArrayList<>();
        EffectPayload p = new EffectPayload();
        p.id = id;
        // Clamps keep each field in range even for direct calls: level 0 or more, duration at
        // least 1 tick, and chance within 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0.
        p.level = Math.max(0, level);
        p.duration = Math.max(1, duration);
        p.chance = Math.max(0.0, Math.min(1.0, chance));
        // apply_to matches self in any case; every other word, such as TARGET or foe, becomes
        // target.
        p.applyTo = "self".equalsIgnoreCase(applyTo) ? "self" : "target";
        // Negative cooldowns become 0.
        p.cd = Math.max(0, cd);
        list.add(p);
        EffectPayload.writeAll(root, list);
        itemTag.m_128365_("cwe", root);

        src.m_288197_(() -> Component.m_237113_("Imbued (Phase 2): " + id), false);
        return 1;
    }

    /**
     * Handles both /cwe aura set and /cwe aura preset. A name that resolves to a registered
     * particle is applied as a simple particle, and only a name that resolves to nothing is passed
     * to AuraConfig.preset. So flame becomes minecraft:flame as a particle, while dust resolves to
     * minecraft:dust and is refused as needing parameters instead of reaching the preset branch.
     */
    private static int auraPreset(CommandSourceStack src, String name) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        CompoundTag root = NbtKeys.root(stack);

        String resolved = resolveParticleId(name);
        if (resolved != null) {
            String err = validateSimpleParticle(resolved);
            if (err != null) { src.m_81352_(Component.m_237113_(err)); return 0; }

            AuraConfig c = AuraConfig.from(root);
            c.particle = resolved;
            c.to(root);

            // Same kind bookkeeping as the particle command: the simple kind is set and the other
            // kinds' extras are removed.
            CompoundTag aura = root.m_128469_("aura");
            aura.m_128359_("particle_kind", "simple");
            aura.m_128473_("dust_r"); aura.m_128473_("dust_g"); aura.m_128473_("dust_b"); aura.m_128473_("dust_scale");
            aura.m_128473_("block");
            aura.m_128473_("item");
            root.m_128365_("aura", aura);

            src.m_288197_(() -> Component.m_237113_("Aura particle set: " + resolved), false);
            return 1;
        }

        // Otherwise treat as named preset
        AuraConfig preset = AuraConfig.preset(name);
        // Whatever AuraConfig.preset returns for an unresolved name is written, and success is
        // reported without checking the name against a list.
        preset.to(root);
        src.m_288197_(() -> Component.m_237113_("Aura preset applied: " + name), false);
        return 1;
    }

    /**
     * Returns true and sends an error when the stack's root compound has aura_lock set; a missing
     * key reads as false, so unlocked is the default.
     */
    private static boolean auraLocked(CommandSourceStack src, ItemStack stack) {
        CompoundTag root = NbtKeys.root(stack);
        if (root.m_128471_("aura_lock")) {
            src.m_81352_(Component.m_237113_("This weapon's aura is sealed."));
            return true;
        }
        return false;
    }

    /**
     * Writes a complete aura config from explicit values rather than reading the item's current
     * one, so fields not set here take whatever a new AuraConfig holds. Clamps hold count to at
     * least 1, radius to at least 0.05, jitter to at least 0 and period to at least 1; yOffset and
     * spin are stored as given.
     */
    private static int auraSet(CommandSourceStack src, String particle, int count, double radius, double y, double spin, double jitter, int period) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        CompoundTag root = NbtKeys.root(stack);
        AuraConfig c = new AuraConfig();
        c.particle = particle; c.count = Math.max(1, count); c.radius = Math.max(0.05, radius);
        c.yOffset = y; c.spin = spin; c.jitter = Math.max(0.0, jitter); c.period = Math.max(1, period);
        c.to(root);
        src.m_288197_(() -> Component.m_237113_("Aura set: " + particle), false);
        return 1;
    }

    /**
     * Removes the whole aura compound from the weapon root, including particle kind extras and
     * ghost item keys; an item without an aura still reports success.
     */
    private static int auraClear(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        CompoundTag root = NbtKeys.root(stack);
        if (root.m_128441_("aura")) root.m_128473_("aura");
        src.m_288197_(() -> Component.m_237113_("Aura cleared."), false);
        return 1;
    }

    /**
     * Appends one payload to the list read from the weapon root, so repeated calls build an
     * ordered list whose indices list and remove use.
     */
    private static int add(CommandSourceStack src, String id, int level, int duration, double chance, String applyTo, int cd) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        if (EffectLookup.byId(id) == null) { src.m_81352_(Component.m_237113_("Unknown effect: ").m_130946_(id)); return 0; }

        CompoundTag root = NbtKeys.root(stack);
        // readAll supplies the current entries, and the new payload goes at the end.
        List<EffectPayload> list = EffectPayload.readAll(root);

        EffectPayload p = new EffectPayload();
        p.id = id;
        p.level = Math.max(0, level);
        p.duration = Math.max(1, duration);
        p.chance = Math.max(0.0, Math.min(1.0, chance));
        // Same normalization as imbue: self in any case stays self, and any other word becomes
        // target.
        p.applyTo = "self".equalsIgnoreCase(applyTo) ? "self" : "target";
        p.cd = Math.max(0, cd);

        list.add(p);
        EffectPayload.writeAll(root, list);
        // The reported index is the new size minus one, so with two existing entries the new one
        // is [2], the index remove expects.
        src.m_288197_(() -> Component.m_237113_("Added [" + (list.size()-1) + "] " + id), false);
        return 1;
    }

    /**
     * Prints one line per payload, in list order, with the index that remove takes.
     */
    private static int list(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }

        CompoundTag root = NbtKeys.root(stack);
        List<EffectPayload> list = EffectPayload.readAll(root);
        // An empty list is reported as an error with result 0.
        if (list.isEmpty()) { src.m_81352_(Component.m_237113_("No effects on this weapon.")); return 0; }

        for (int i = 0; i < list.size(); i++) {
            EffectPayload p = list.get(i);
            // Chance prints with two decimals and duration with a t suffix for ticks.
            String line = String.format("[%d] id=%s lvl=%d dur=%dt chance=%.2f to=%s cd=%d",
                    i, p.id, p.level, p.duration, p.chance, p.applyTo, p.cd);
            // line is a fresh local in each iteration, which lets the lambda capture it.
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }
    /**
     * Sets one blueprint aura key on the held preset scroll, dispatching on the runtime type of
     * value: a String becomes a string tag, an Integer an int and a Double a double, and anything
     * else is refused. A call with the literal 3 stores an int, and 3.0 stores a double. Unlike
     * the scroll aura commands, it refuses a scroll with no blueprint instead of creating one.
     */
    private static int setBpAura(CommandSourceStack src, String key, Object value) {
        ServerPlayer p = src.m_230896_(); if (p == null) return 0;
        ItemStack s = p.m_21205_();
        // The item check compares identity with the registered preset scroll item.
        if (s.m_41619_() || s.m_41720_() != ModItems.PRESET_SCROLL.get()) {
            src.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag tag = s.m_41784_();
        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        if (bp.m_128456_()) { src.m_81352_(Component.m_237113_("No blueprint\u2014use /cwe scroll new first.")); return 0; }

        CompoundTag aura = bp.m_128469_("aura");
        // An empty aura compound is replaced and attached so the write below lands inside the
        // blueprint.
        if (aura.m_128456_()) { aura = new CompoundTag(); bp.m_128365_("aura", aura); }

        if (value instanceof String sv) aura.m_128359_(key, sv);
        else if (value instanceof Integer iv) aura.m_128405_(key, iv);
        else if (value instanceof Double dv) aura.m_128347_(key, dv);
        else { src.m_81352_(Component.m_237113_("Unsupported value type.")); return 0; }

        // bp is put back under scroll_blueprint after the write.
        tag.m_128365_("scroll_blueprint", bp);
        src.m_288197_(() -> Component.m_237113_("Blueprint aura " + key + " = " + value), false);
        return 1;
    }

    /**
     * Appends an effect entry to an existing blueprint's effects list with the same clamps as add:
     * level at least 0, duration at least 1, chance within 0..1, to either self or target, and cd
     * at least 0.
     */
    private static int addBpEffect(CommandSourceStack src, String id, int lvl, int dur, double chance, String to, int cd) {
        ServerPlayer p = src.m_230896_(); if (p == null) return 0;
        ItemStack s = p.m_21205_();
        if (s.m_41619_() || s.m_41720_() != ModItems.PRESET_SCROLL.get()) {
            src.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag tag = s.m_41784_();
        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        if (bp.m_128456_()) { src.m_81352_(Component.m_237113_("No blueprint\u2014use /cwe scroll new first.")); return 0; }

        // Type 10 asks for a list of compounds; a missing or differently typed effects key yields
        // an empty list, which is then stored back with the new entry.
        ListTag list = bp.m_128437_("effects", 10);
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", id);
        e.m_128405_("level", Math.max(0, lvl));
        e.m_128405_("duration", Math.max(1, dur));
        e.m_128347_("chance", Math.max(0.0, Math.min(1.0, chance)));
        e.m_128359_("to", "self".equalsIgnoreCase(to) ? "self" : "target");
        e.m_128405_("cd", Math.max(0, cd));
        list.add(e);

        bp.m_128365_("effects", list);
        tag.m_128365_("scroll_blueprint", bp);
        src.m_288197_(() -> Component.m_237113_("Added effect to blueprint: " + id), false);
        return 1;
    }

    /**
     * Prints the blueprint's effects as index, id, level, duration and target; an empty or missing
     * list is reported as an error.
     */
    private static int listBpEffects(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_(); if (p == null) return 0;
        ItemStack s = p.m_21205_();
        if (s.m_41619_() || s.m_41720_() != ModItems.PRESET_SCROLL.get()) {
            src.m_81352_(Component.m_237113_("Hold the scroll.")); return 0;
        }
        CompoundTag bp = s.m_41784_().m_128469_("scroll_blueprint");
        ListTag list = bp.m_128437_("effects", 10);
        if (list.isEmpty()) { src.m_81352_(Component.m_237113_("No effects in blueprint.")); return 0; }

        for (int i=0;i<list.size();i++) {
            CompoundTag e = list.m_128728_(i);
            // The duration column prints the stored number followed by s.
            String line = String.format("[%d] %s L%d %ds %s",
                    i, e.m_128461_("id"), e.m_128451_("level"), e.m_128451_("duration"), e.m_128461_("to"));
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * Removes one blueprint effect by index, checked against the current list size; with three
     * entries only 0, 1 and 2 are accepted.
     */
    private static int removeBpEffect(CommandSourceStack src, int idx) {
        ServerPlayer p = src.m_230896_(); if (p == null) return 0;
        ItemStack s = p.m_21205_();
        if (s.m_41619_() || s.m_41720_() != ModItems.PRESET_SCROLL.get()) {
            src.m_81352_(Component.m_237113_("Hold the scroll.")); return 0;
        }
        CompoundTag tag = s.m_41784_();
        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        ListTag list = bp.m_128437_("effects", 10);
        if (idx < 0 || idx >= list.size()) { src.m_81352_(Component.m_237113_("Index out of range.")); return 0; }

        // Later entries shift down by one, so indices shown by an earlier listing no longer match
        // after a removal.
        list.remove(idx);
        bp.m_128365_("effects", list);
        tag.m_128365_("scroll_blueprint", bp);
        src.m_288197_(() -> Component.m_237113_("Removed effect ["+idx+"]."), false);
        return 1;
    }

    /**
     * Removes weapon effects by index or all at once; which is parsed here, not declared as an
     * integer argument, so the word all is accepted.
     */
    private static int remove(CommandSourceStack src, String which) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        CompoundTag root = NbtKeys.root(stack);
        List<EffectPayload> list = EffectPayload.readAll(root);

        // all, in any case, writes back an empty list.
        if ("all".equalsIgnoreCase(which)) {
            list.clear();
            EffectPayload.writeAll(root, list);
            src.m_288197_(() -> Component.m_237113_("Cleared all effects."), false);
            return 1;
        }
        try {
            // A word that is not an integer, such as first, throws NumberFormatException and gets
            // the usage hint.
            int idx = Integer.parseInt(which);
            // Negative or too-large indices are refused; with a list size of 2, only 0 and 1 pass.
            if (idx < 0 || idx >= list.size()) { src.m_81352_(Component.m_237113_("Index out of range.")); return 0; }
            // Entries after idx move down by one, matching what a later /cwe list shows.
            EffectPayload removed = list.remove(idx);
            EffectPayload.writeAll(root, list);
            src.m_288197_(() -> Component.m_237113_("Removed [" + idx + "]: " + removed.id), false);
            return 1;
        } catch (NumberFormatException nfe) {
            src.m_81352_(Component.m_237113_("Use an index (0..n) or 'all'."));
            return 0;
        }
    }

    /**
     * Clears the held weapon's data through NbtKeys.clear and reports success without checking
     * what was there.
     */
    private static int clear(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        NbtKeys.clear(stack);
        src.m_288197_(() -> Component.m_237113_("Cleared imbuement."), false);
        return 1;
    }
    /**
     * Sets one numeric aura key on the preset scroll blueprint. Integer-valued keys arrive as
     * double and are cast back, so 4.0 becomes 4. All the work is wrapped in a try, so any
     * exception becomes a Failed: message with result 0.
     */
    private static int setAuraNumberOnScroll(CommandSourceStack s, String key, double val) {
        try {
            ServerPlayer p = s.m_230896_(); if (p == null) return 0;
            ItemStack scroll = p.m_21205_();
            if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
                s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
            }
            CompoundTag tag = scroll.m_41784_();
            CompoundTag bp = tag.m_128469_("scroll_blueprint");
            // Empty blueprints are replaced and attached, as in the aura subcommands.
            if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
            CompoundTag aura = bp.m_128425_("aura", 10) ? bp.m_128469_("aura") : new CompoundTag();

            // A key matching none of the five cases writes nothing to aura, though the compound is
            // still stored back and success reported; the commands pass only these five keys.
            switch (key) {
                // count and period are cast and held at a minimum of 1; their commands already
                // limit them to 1..6 and 1..20.
                case "count"  -> aura.m_128405_("count", Math.max(1, (int)val));
                case "period" -> aura.m_128405_("period", Math.max(1, (int)val));
                // radius has a floor of 0.05, matching the argument's lower bound; speed has no
                // clamp here.
                case "radius" -> aura.m_128347_("radius", Math.max(0.05, val));
                case "speed"  -> aura.m_128347_("speed", val);
                // chance is clamped to 0..1 through the Mth helper before storage.
                case "chance" -> aura.m_128347_("chance", Mth.m_14008_(val, 0.0, 1.0));
            }

            // Putting aura into bp is what attaches a freshly created aura compound; bp itself is
            // already in the tag.
            bp.m_128365_("aura", aura);
            s.m_288197_(() -> Component.m_237113_("Scroll aura " + key + " set."), false);
            return 1;
        } catch (Exception ex) {
            s.m_81352_(Component.m_237113_("Failed: " + ex.getMessage()));
            return 0;
        }
    }

    /**
     * Appends an effect entry to the scroll blueprint, creating the blueprint and list when
     * missing. The id is written as given; the command's ResourceLocation argument guarantees only
     * that it is well formed.
     */
    private static int addEffectToScroll(CommandSourceStack s, String id, int lvl, int dur, double chance, String to, int cd) {
        ServerPlayer p = s.m_230896_(); if (p == null) return 0;
        ItemStack scroll = p.m_21205_();
        if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
            s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag tag = scroll.m_41784_();

        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }

        // Type 9 checks that effects is a list, and type 10 then asks for its compound elements;
        // any other value under effects is replaced by a new list.
        ListTag list = bp.m_128425_("effects", 9)
                ? bp.m_128437_("effects", 10) // 10 = TAG_Compound
                : new ListTag();

        // Entry fields are clamped like add: level at least 0, duration at least 1, chance within
        // 0..1, to either self or target, and cd at least 0; with to SELF the entry stores self.
        CompoundTag e = new CompoundTag();
        e.m_128359_("id", id);
        e.m_128405_("level", Math.max(0, lvl));
        e.m_128405_("duration", Math.max(1, dur));
        e.m_128347_("chance", Mth.m_14008_(chance, 0.0, 1.0));
        e.m_128359_("to", "self".equalsIgnoreCase(to) ? "self" : "target");
        e.m_128405_("cd", Math.max(0, cd));
        list.add(e);

        // Storing the list is needed when it was newly made; bp was already attached above if it
        // had been empty.
        bp.m_128365_("effects", list);
        // Index of the new entry, so the first effect on a fresh scroll is 0.
        int index = list.size() - 1;
        // The feedback reads to back from the entry, so it shows the normalized target value
        // rather than the typed word.
        s.m_288197_(() -> Component.m_237113_("Added effect #" + index + " -> " + id + " L" + lvl + " " + dur + "t to=" + e.m_128461_("to")), false);
        return 1;
    }

    /**
     * Lists blueprint effects with the indices that removeScrollEffect accepts.
     */
    private static int listScrollEffects(CommandSourceStack s) {
        ServerPlayer p = s.m_230896_(); if (p == null) return 0;
        ItemStack scroll = p.m_21205_();
        if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
            s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag bp = scroll.m_41784_().m_128469_("scroll_blueprint");
        // A scroll with no blueprint, or no list under effects, gets an error and 0.
        if (bp.m_128456_() || !bp.m_128425_("effects", 9)) { s.m_81352_(Component.m_237113_("No effects on the scroll.")); return 0; }
        ListTag list = bp.m_128437_("effects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            // i changes on each iteration, so a final copy is made for the lambda to capture.
            int idx = i;
            s.m_288197_(() -> Component.m_237113_("[" + idx + "] " + e.m_128461_("id") + " L" + e.m_128451_("level") + " " + e.m_128451_("duration") + "t to=" + e.m_128461_("to")), false);
        }
        return 1;
    }

    /**
     * Removes one blueprint effect by index after the same list checks as the listing.
     */
    private static int removeScrollEffect(CommandSourceStack s, int idx) {
        ServerPlayer p = s.m_230896_(); if (p == null) return 0;
        ItemStack scroll = p.m_21205_();
        if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
            s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag tag = scroll.m_41784_();
        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        if (bp.m_128456_() || !bp.m_128425_("effects", 9)) { s.m_81352_(Component.m_237113_("No effects on the scroll.")); return 0; }
        ListTag list = bp.m_128437_("effects", 10);
        if (idx < 0 || idx >= list.size()) { s.m_81352_(Component.m_237113_("Index out of range.")); return 0; }
        // Entries above idx shift down by one.
        list.remove(idx);
        bp.m_128365_("effects", list);
        s.m_288197_(() -> Component.m_237113_("Removed effect #" + idx), false);
        return 1;
    }

    /**
     * Removes the effects list from the blueprint; with no blueprint, an empty one is attached
     * first, so the call still succeeds.
     */
    private static int clearScrollEffects(CommandSourceStack s) {
        ServerPlayer p = s.m_230896_(); if (p == null) return 0;
        ItemStack scroll = p.m_21205_();
        if (scroll.m_41619_() || !scroll.m_150930_(ModItems.PRESET_SCROLL.get())) {
            s.m_81352_(Component.m_237113_("Hold a Preset Scroll in your main hand.")); return 0;
        }
        CompoundTag tag = scroll.m_41784_();
        CompoundTag bp = tag.m_128469_("scroll_blueprint");
        if (bp.m_128456_()) { bp = new CompoundTag(); tag.m_128365_("scroll_blueprint", bp); }
        bp.m_128473_("effects");
        s.m_288197_(() -> Component.m_237113_("Cleared scroll effects."), false);
        return 1;
    }
    /**
     * Sets a ghost item on the weapon aura. The id is checked by parsing and by registry lookup,
     * and scale arrives from the command within 0.2..2.5, or 0.7 when omitted.
     */
    private static int setGhostItem(CommandSourceStack src, String id, double scale) {
        ServerPlayer p = src.m_230896_(); if (p == null) return 0;
        ItemStack st = p.m_21205_(); if (st.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }
        CompoundTag root = NbtKeys.root(st);

        // validate
        try {
            // The constructor throws on illegal characters, which the catch below reports as Bad
            // id.
            ResourceLocation rl = new ResourceLocation(id);
            if (!ForgeRegistries.ITEMS.containsKey(rl)) { src.m_81352_(Component.m_237113_("Unknown item: " + id)); return 0; }
        } catch (Exception ex) { src.m_81352_(Component.m_237113_("Bad id: " + id)); return 0; }

        // Ghost keys are written into the same aura compound as the particle data but under their
        // own ghost_* names, so the particle kind extras are left alone.
        CompoundTag aura = root.m_128469_("aura");
        aura.m_128359_("ghost_kind", "item");
        aura.m_128359_("ghost_item", id);
        // Stored as a float, while the feedback formats the double argument with two decimals.
        aura.m_128350_("ghost_scale", (float)scale);
        root.m_128365_("aura", aura);

        src.m_288197_(() -> Component.m_237113_("Aura ghost item set: " + id + " (scale " + String.format("%.2f",scale) + ")"), false);
        return 1;
    }

    /**
     * Reports the weapon's imbuement: the payload count when the list has entries, otherwise the
     * flat single-effect keys of the root compound if NbtKeys.hasPayload finds a payload.
     */
    private static int info(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) { src.m_81352_(Component.m_237113_("Must be a player.")); return 0; }
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) { src.m_81352_(Component.m_237113_("Hold the weapon.")); return 0; }

        CompoundTag root = NbtKeys.root(stack);
        List<EffectPayload> list = EffectPayload.readAll(root);
        if (!list.isEmpty()) {
            // Only the count is shown here; per-entry details come from /cwe list.
            src.m_288197_(() -> Component.m_237113_("Effects: " + list.size() + " (use /cwe list)"), false);
            return 1;
        }

        // With no list entries and no payload, the command fails with result 0.
        if (!NbtKeys.hasPayload(stack)) { src.m_81352_(Component.m_237113_("This item has no CWE payload.")); return 0; }
        // cd is shown from the root only when the key is present; otherwise the text 0 is used.
        String cdStr = root.m_128441_("cd") ? String.valueOf(root.m_128451_("cd")) : "0";
        // Reads the flat keys effect_id, level, duration, chance and apply_to from the root
        // compound; chance prints with two decimals and duration with a t suffix.
        String msg = String.format("effect=%s level=%d duration=%dt chance=%.2f apply_to=%s cd=%s",
                root.m_128461_("effect_id"), root.m_128451_("level"), root.m_128451_("duration"),
                root.m_128459_("chance"), root.m_128461_("apply_to"), cdStr);
        src.m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }
}
