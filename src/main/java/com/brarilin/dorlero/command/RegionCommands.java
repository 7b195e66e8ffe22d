/*
 * Registers the op-only /aloot region command tree for marking boxes with loot policies. pos1 and
 * pos2 record corners for each player in an in-memory map keyed by UUID. add turns a complete,
 * same-dimension selection into a RegionBox stored in the server's NoLootRegionData. setpolicy,
 * remove, list and test read or change that saved data by name or by position. Both corners must
 * be set before add, and setting a corner in a different dimension drops the other corner.
 */
package com.brarilin.dorlero.command;

import com.brarilin.dorlero.loot.LootPolicy;
import com.brarilin.dorlero.loot.NoLootRegionData;
import com.brarilin.dorlero.loot.RegionBox;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RegionCommands {

    // Simple selection persistence across commands
    private static final Map<UUID, Sel> SELS = new HashMap<>();
    /**
     * One player's pending selection; either corner may be null until both have been set in the
     * same dimension. Selections live only in the static map above, so they do not survive a
     * restart.
     */
    private record Sel(ResourceKey<Level> dim, BlockPos pos1, BlockPos pos2) {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();

        // requires(2) hides every subcommand below from sources without permission level 2.
        d.register(Commands.m_82127_("aloot")
                .requires(src -> src.m_6761_(2))

                // /aloot region pos1
                .then(Commands.m_82127_("region")
                    .then(Commands.m_82127_("pos1").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        // The old record is read first so the new one can keep the opposite
                        // corner, since records are immutable and replaced whole.
                        Sel old = SELS.get(p.m_20148_());
                        // The stored dimension is always the one where this corner was set; the
                        // other corner is carried over only from the same dimension.
                        var sel = new Sel(p.m_9236_().m_46472_(), p.m_20183_(), old == null || !old.dim.equals(p.m_9236_().m_46472_()) ? null : old.pos2);
                        // put replaces this player's previous selection.
                        SELS.put(p.m_20148_(), sel);
                        msg(ctx.getSource(), "Pos1 set at " + fmt(p.m_20183_()) + " in " + p.m_9236_().m_46472_().m_135782_());
                        return 1;
                    }))

                    // /aloot region pos2
                    .then(Commands.m_82127_("pos2").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        Sel old = SELS.get(p.m_20148_());
                        // Mirror of pos1, keeping pos1 only when it was set in the current
                        // dimension. For example, pos1 in the overworld then pos2 in the nether
                        // leaves pos1 null, and add will refuse.
                        var sel = new Sel(p.m_9236_().m_46472_(), old == null || !old.dim.equals(p.m_9236_().m_46472_()) ? null : old.pos1, p.m_20183_());
                        SELS.put(p.m_20148_(), sel);
                        msg(ctx.getSource(), "Pos2 set at " + fmt(p.m_20183_()) + " in " + p.m_9236_().m_46472_().m_135782_());
                        return 1;
                    }))

                    // /aloot region add <name> [policy]
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .executes(ctx -> addRegion(ctx.getSource(), StringArgumentType.getString(ctx, "name"), null))
                            .then(Commands.m_82129_("policy", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // Suggestions are only hints; parsePolicy still maps any other
                                    // word to VANILLA.
                                    b.suggest("VANILLA");
                                    b.suggest("LOOT_ONLY");
                                    b.suggest("HEAD_ONLY");
                                    b.suggest("FULL");
                                    return b.buildFuture();
                                })
                                .executes(ctx -> addRegion(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        StringArgumentType.getString(ctx, "policy")))))
                    )

                    // /aloot region setpolicy <name> <policy>
                    .then(Commands.m_82127_("setpolicy")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .then(Commands.m_82129_("policy", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    b.suggest("VANILLA"); b.suggest("LOOT_ONLY"); b.suggest("HEAD_ONLY"); b.suggest("FULL"); return b.buildFuture();
                                })
                                .executes(ctx -> setPolicy(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"),
                                        StringArgumentType.getString(ctx, "policy")))))
                    )

                    // /aloot region remove <name>
                    .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .executes(ctx -> {
                                CommandSourceStack src = ctx.getSource();
                                NoLootRegionData data = NoLootRegionData.get(src.m_81377_());
                                String name = StringArgumentType.getString(ctx, "name");
                                // Both the message and the 1/0 result depend only on what
                                // data.remove reports.
                                boolean ok = data.remove(name);
                                if (ok) msg(src, "Removed region '" + name + "'."); else err(src, "Region '" + name + "' not found.");
                                return ok ? 1 : 0;
                            })))

                    // /aloot region list
                    .then(Commands.m_82127_("list").executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        NoLootRegionData data = NoLootRegionData.get(src.m_81377_());
                        // An empty list prints one line; otherwise each box prints its name,
                        // dimension, both corners and policy.
                        if (data.list().isEmpty()) msg(src, "No regions."); else {
                            msg(src, "Regions:");
                            for (RegionBox r : data.list()) {
                                msg(src, "- " + r.name() + " @ " + r.dimension().m_135782_() + " [" + fmt(r.min()) + " → " + fmt(r.max()) + "] policy=" + r.policy());
                            }
                        }
                        return 1;
                    }))

                    // /aloot region test
                    .then(Commands.m_82127_("test").executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        NoLootRegionData data = NoLootRegionData.get(p.f_8924_);
                        // Looks up the policy at the player's block position in their current
                        // dimension.
                        var policy = data.policyAt(p.m_9236_().m_46472_(), p.m_20183_());
                        msg(ctx.getSource(), "Policy here: " + policy);
                        return 1;
                    }))
                )
        );
    }

    /**
     * Rejects an incomplete selection, or one made in another dimension, with an error and a 0
     * result before any saved data is touched. Otherwise it stores a box built from both corners.
     */
    private static int addRegion(CommandSourceStack src, String name, String policyStr) throws CommandSyntaxException {
        // Throws for a non-player source, which Brigadier reports as a command error.
        ServerPlayer p = src.m_81375_();
        Sel sel = SELS.get(p.m_20148_());
        if (sel == null || sel.pos1 == null || sel.pos2 == null) {
            err(src, "Set pos1 and pos2 first.");
            return 0;
        }
        if (!p.m_9236_().m_46472_().equals(sel.dim)) {
            err(src, "Your current dimension differs from selection dimension.");
            return 0;
        }
        LootPolicy pol = parsePolicy(policyStr);
        // The corners are passed in whatever order they were picked, and the message below
        // reprints them as picked, not as the box's min and max.
        RegionBox box = RegionBox.fromCorners(name, sel.dim, sel.pos1, sel.pos2, pol);
        NoLootRegionData data = NoLootRegionData.get(p.f_8924_);
        data.add(box);
        msg(src, "Region '" + name + "' added: " + fmt(sel.pos1) + " to " + fmt(sel.pos2) + " in " + sel.dim.m_135782_() + " policy=" + pol);
        return 1;
    }

    /**
     * Finds the first saved region whose name matches ignoring case, then hands add a copy with
     * the new policy, keeping the stored name, dimension and bounds. An unknown policy word still
     * succeeds and sets VANILLA.
     */
    private static int setPolicy(CommandSourceStack src, String name, String policyStr) {
        NoLootRegionData data = NoLootRegionData.get(src.m_81377_());
        LootPolicy pol = parsePolicy(policyStr);
        RegionBox old = data.list().stream().filter(r -> r.name().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (old == null) { err(src, "Region '" + name + "' not found."); return 0; }
        data.add(new RegionBox(old.name(), old.dimension(), old.min(), old.max(), pol));
        msg(src, "Region '" + name + "' policy set to " + pol);
        return 1;
    }

    /**
     * Null and unknown words both fall back to VANILLA, and matching ignores case; e.g. "full"
     * gives FULL and "fulll" gives VANILLA.
     */
    private static LootPolicy parsePolicy(String s) {
        if (s == null) return LootPolicy.VANILLA;
        try { return LootPolicy.valueOf(s.toUpperCase()); } catch (Exception ignore) { return LootPolicy.VANILLA; }
    }

    /**
     * Sends feedback only to the caller; false keeps it from being broadcast to other operators.
     */
    private static void msg(CommandSourceStack s, String m) { s.m_288197_(() -> Component.m_237113_(m), false); }
    /**
     * Sends failure text to the caller.
     */
    private static void err(CommandSourceStack s, String m) { s.m_81352_(Component.m_237113_(m)); }
    /**
     * Formats as "x, y, z"; e.g. position (10, 64, -3) gives "10, 64, -3".
     */
    private static String fmt(BlockPos p) { return p.m_123341_() + ", " + p.m_123342_() + ", " + p.m_123343_(); }
}
