/*
 * Registers two command trees: capturebase adds, removes and lists zones, and capture changes the
 * global tunables. Both are gated by src.m_6761_(2). Every executor takes the player from the
 * source with m_81375_ and gets CaptureBaseData from that player's level, and since get resolves
 * to one shared record, a change made in any dimension applies everywhere. Handlers reply through
 * m_288197_, passing true for changes and false for listing lines. Each returns 1, except remove,
 * which returns 0 when the id is absent.
 */
package com.brarilin.dorlero.capture;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class CaptureCommands {
    private CaptureCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /capturebase add <faction> <radius> [name]
        // /capturebase remove <id>
        // /capturebase list
        dispatcher.register(Commands.m_82127_("capturebase")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("faction", StringArgumentType.word())
                    .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 256))
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            ServerPlayer p = src.m_81375_();
                            String faction = StringArgumentType.getString(ctx, "faction");
                            // The radius argument is limited to 1 through 256 at parse time, so
                            // addBase's own clamp to at least 1 is never hit from here.
                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                            ServerLevel level = p.m_284548_();
                            CaptureBaseData bases = CaptureBaseData.get(level);
                            // Without a name argument, the base is named after its faction, so
                            // faction "red" gives "red_base". The center is the BlockPos taken
                            // from the player, and the dimension is the player's level key.
                            CaptureBaseData.Base b = bases.addBase(faction, level.m_46472_(), p.m_20183_(), radius, faction + "_base");
                            src.m_288197_(() -> Component.m_237113_("Added base #" + b.id + " for " + faction + " @ " + level.m_46472_().m_135782_() + " " + b.center + " r=" + radius), true);
                            return 1;
                        })
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                CommandSourceStack src = ctx.getSource();
                                ServerPlayer p = src.m_81375_();
                                String faction = StringArgumentType.getString(ctx, "faction");
                                int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                // greedyString takes the rest of the input, so a name may contain
                                // spaces. Apart from that, this branch mirrors the unnamed one
                                // above.
                                String name = StringArgumentType.getString(ctx, "name");
                                ServerLevel level = p.m_284548_();
                                CaptureBaseData bases = CaptureBaseData.get(level);
                                CaptureBaseData.Base b = bases.addBase(faction, level.m_46472_(), p.m_20183_(), radius, name);
                                src.m_288197_(() -> Component.m_237113_("Added base #" + b.id + " for " + faction + " @ " + level.m_46472_().m_135782_() + " " + b.center + " r=" + radius + " name=\"" + name + "\""), true);
                                return 1;
                            })))))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("id", IntegerArgumentType.integer(1))
                    .executes(ctx -> {
                        CommandSourceStack src = ctx.getSource();
                        ServerPlayer p = src.m_81375_();
                        CaptureBaseData bases = CaptureBaseData.get(p.m_284548_());
                        int id = IntegerArgumentType.getInteger(ctx, "id");
                        // The reply and result depend on whether the id existed. Ids below 1 are
                        // rejected by the argument before they reach removeBase.
                        boolean ok = bases.removeBase(id);
                        src.m_288197_(() -> Component.m_237113_(ok ? "Removed base #" + id : "No base #" + id), true);
                        return ok ? 1 : 0;
                    })))
            .then(Commands.m_82127_("list")
                .executes(ctx -> {
                    CommandSourceStack src = ctx.getSource();
                    ServerPlayer p = src.m_81375_();
                    CaptureBaseData bases = CaptureBaseData.get(p.m_284548_());
                    // An empty store gets a single notice. Otherwise each base is sent as its own
                    // line in insertion order, showing id, faction, name, dimension, center and
                    // radius.
                    if (bases.all().isEmpty()) {
                        src.m_288197_(() -> Component.m_237113_("No capture bases set."), false);
                    } else {
                        bases.all().forEach(b -> src.m_288197_(() ->
                            Component.m_237113_("#" + b.id + " [" + b.factionKey + "] " + b.name + " @ " + b.dim.m_135782_() + " " + b.center + " r=" + b.radius), false));
                    }
                    return 1;
                }))
        );

        // /capture set leash <blocks>
        // /capture set timeout <seconds>
        // /capture set announce <true|false>
        // /capture set audience <all|rival>
        // /capture set consume <true|false>
        // /capture set jail <seconds>
        dispatcher.register(Commands.m_82127_("capture")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("set")
                .then(Commands.m_82127_("leash")
                    .then(Commands.m_82129_("range", DoubleArgumentType.doubleArg(1.0, 64.0))
                        .executes(ctx -> {
                            // In these setters, the player serves only to find a level for
                            // CaptureBaseData.get.
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The argument accepts 1.0 to 64.0. Its lower bound matches the
                            // setter's clamp, so the stored value equals the one echoed back.
                            double range = DoubleArgumentType.getDouble(ctx, "range");
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            data.setLeashRange(range);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Set leash range to " + range + " blocks."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("timeout")
                    .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The argument accepts 0 through 3600 seconds. 0 is the value
                            // CaptureBaseData treats as no timeout, which is why it gets its own
                            // message.
                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            data.setMaxEscortSeconds(seconds);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(seconds == 0 ? "Escort timeout disabled." : "Set escort timeout to " + seconds + "s."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("announce")
                    .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            boolean on = BoolArgumentType.getBool(ctx, "enabled");
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            // The reply names the new state as enabled or disabled rather than
                            // echoing the raw boolean.
                            data.setAnnounceEnabled(on);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Announcements " + (on ? "enabled" : "disabled") + "."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("audience")
                    .then(Commands.m_82127_("all")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            // Audience takes no argument of its own: the literals all and rival
                            // map directly to ALL and RIVAL_ONLY.
                            data.setAnnounceAudience(CaptureBaseData.Audience.ALL);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Audience set: ALL players."), true);
                            return 1;
                        }))
                    .then(Commands.m_82127_("rival")
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            data.setAnnounceAudience(CaptureBaseData.Audience.RIVAL_ONLY);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Audience set: only opposing factions."), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("consume")
                    .then(Commands.m_82129_("on", BoolArgumentType.bool())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            boolean on = BoolArgumentType.getBool(ctx, "on");
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            // Stores the consume flag, and the reply echoes the raw boolean.
                            data.setConsumeItemOnSuccess(on);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Consume capture item on success: " + on), true);
                            return 1;
                        })))
                .then(Commands.m_82127_("jail")
                    .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 86400))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            // The argument accepts 0 through 86400 seconds, a range the setter's
                            // clamp at 0 leaves unchanged.
                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                            CaptureBaseData data = CaptureBaseData.get(p.m_284548_());
                            data.setJailSeconds(seconds);
                            String msg;
                            // The reply picks a unit: 0 reads as disabled, whole minutes are shown
                            // as minutes with a plural only above 1, and anything else is shown in
                            // seconds. For example, 1800 gives "30 minutes", 60 gives "1 minute"
                            // and 90 gives "90 seconds".
                            if (seconds <= 0) msg = "Jail disabled (no forced captivity).";
                            else if (seconds % 60 == 0) {
                                int mins = seconds / 60;
                                msg = "Set jail time to " + mins + " minute" + (mins==1?"":"s") + ".";
                            } else msg = "Set jail time to " + seconds + " seconds.";
                            // msg is assigned exactly once in each branch, which keeps it
                            // effectively final so the lambda can capture it.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), true);
                            return 1;
                        })))
            )
        );
    }
}
