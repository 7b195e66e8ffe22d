/*
 * Builds the /lives admin command, limited to permission level 2, in two groups. The first group
 * reads or changes one online player's lives counter in LifeSystemData: check and get print the
 * counter, while advance, clear, reset and set change it and then echo the new state through
 * feedback. The second group works on the frozen-head claim log in LivesAuditData: it lists
 * entries (recent ones, by player query, or within a recent time window), purges the log, toggles
 * operator notification and sets retention. Both data objects are looked up from the running
 * server on every execution and are never cached in this class.
 */
package dorlero.lives;

import com.brarilin.dorlero.lives.LifeSystemData;
import com.brarilin.dorlero.lives.LivesAuditData;
import com.brarilin.dorlero.lives.ui.LivesUi;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus under the dorlero mod id, and rebuilds the /lives tree on
 * each command registration event.
 */
@Mod.EventBusSubscriber(modid = "dorlero", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LivesCommands {
    private LivesCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        // The level-2 requirement is set once on the root literal, so every subcommand below
        // inherits it.
        e.getDispatcher().register(
                Commands.m_82127_("lives")
                        .requires(src -> src.m_6761_(2))

                        // check — show current lives + frozen state (one line)
                        .then(Commands.m_82127_("check")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // The argument must resolve to exactly one
                                            // ServerPlayer, so only a player who is online can be
                                            // looked up.
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            // The counter's livesLeft, setIndex and frozen fields
                                            // are passed straight to LivesUi.adminLine along with
                                            // the profile name.
                                            LifeSystemData.Counter c = LifeSystemData.get(ctx.getSource().m_81377_()).getReadonly(target.m_20148_());
                                            // Read-only output goes to the caller alone (false);
                                            // the changing subcommands send theirs with true
                                            // through feedback.
                                            ctx.getSource().m_288197_(() -> LivesUi.adminLine(
                                                    target.m_36316_().getName(), c.livesLeft, c.setIndex, c.frozen
                                            ), false);
                                            return 1;
                                        })))

                        // get (alias of check)
                        .then(Commands.m_82127_("get")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // Same body as check, so both names print the same
                                            // line; a change to one needs the same change in the
                                            // other.
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            LifeSystemData.Counter c = LifeSystemData.get(ctx.getSource().m_81377_()).getReadonly(target.m_20148_());
                                            ctx.getSource().m_288197_(() -> LivesUi.adminLine(
                                                    target.m_36316_().getName(), c.livesLeft, c.setIndex, c.frozen
                                            ), false);
                                            return 1;
                                        })))

                        // advance
                        .then(Commands.m_82127_("advance")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            LifeSystemData data = LifeSystemData.get(ctx.getSource().m_81377_());
                                            // The change is made first and feedback then reads the
                                            // counter again, so the line printed shows the state
                                            // after the advance.
                                            data.advance(target);
                                            feedback(ctx.getSource(), target, "Advanced");
                                            return 1;
                                        })))

                        // clear
                        .then(Commands.m_82127_("clear")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            LifeSystemData data = LifeSystemData.get(ctx.getSource().m_81377_());
                                            // Same pattern as advance: only the LifeSystemData
                                            // method called and the verb tag in the feedback
                                            // differ.
                                            data.clear(target);
                                            feedback(ctx.getSource(), target, "Cleared");
                                            return 1;
                                        })))

                        // reset
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            LifeSystemData data = LifeSystemData.get(ctx.getSource().m_81377_());
                                            // Reset follows the same change-then-report order, so
                                            // the echoed line reflects the reset state.
                                            data.reset(target);
                                            feedback(ctx.getSource(), target, "Reset");
                                            return 1;
                                        })))

                        // set — manual override (sets index and lives, optionally freeze)
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("set", IntegerArgumentType.integer(1, 3))
                                                .then(Commands.m_82129_("lives", IntegerArgumentType.integer(0, 3))
                                                        .executes(ctx -> {
                                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                            int set = IntegerArgumentType.getInteger(ctx, "set");
                                                            int lives = IntegerArgumentType.getInteger(ctx, "lives");
                                                            // With no frozen argument, the flag is derived from
                                                            // the count: 0 lives freezes and any other count
                                                            // unfreezes. Example: "/lives set <player> 2 0"
                                                            // calls setManual(target, 2, 0, true).
                                                            LifeSystemData.get(ctx.getSource().m_81377_())
                                                                    .setManual(target, set, lives, lives == 0);
                                                            feedback(ctx.getSource(), target, "Set");
                                                            return 1;
                                                        })
                                                        .then(Commands.m_82129_("frozen", BoolArgumentType.bool())
                                                                .executes(ctx -> {
                                                                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                                                    int set = IntegerArgumentType.getInteger(ctx, "set");
                                                                    int lives = IntegerArgumentType.getInteger(ctx, "lives");
                                                                    // An explicit flag replaces the derived one, so
                                                                    // combinations such as 3 lives with frozen true, or
                                                                    // 0 lives with frozen false, are accepted as typed.
                                                                    boolean frozen = BoolArgumentType.getBool(ctx, "frozen");
                                                                    LifeSystemData.get(ctx.getSource().m_81377_())
                                                                            .setManual(target, set, lives, frozen);
                                                                    feedback(ctx.getSource(), target, "Set");
                                                                    return 1;
                                                                }))))))

                        // ─────────────────────────────────────────────────────────
                        // /lives audit — Frozen-head claim log
                        // ─────────────────────────────────────────────────────────
                        .then(Commands.m_82127_("audit")
                                // /lives audit list
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> {
                                            MinecraftServer srv = ctx.getSource().m_81377_();
                                            LivesAuditData audit = LivesAuditData.get(srv);
                                            // Without a query, at most 20 entries are returned by
                                            // listRecent.
                                            List<LivesAuditData.Entry> list = audit.listRecent(20);
                                            if (list.isEmpty()) {
                                                ctx.getSource().m_288197_(() -> Component.m_237113_("No frozen-head claims recorded."), false);
                                            } else {
                                                // Each entry is sent as its own feedback message, so
                                                // 20 entries produce 20 chat lines.
                                                list.forEach(en -> ctx.getSource().m_288197_(() -> LivesUi.auditLine(en), false));
                                            }
                                            return 1;
                                        })
                                        .then(Commands.m_82129_("playerName", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    MinecraftServer srv = ctx.getSource().m_81377_();
                                                    LivesAuditData audit = LivesAuditData.get(srv);
                                                    String q = StringArgumentType.getString(ctx, "playerName");
                                                    // The per-player query allows up to 50 entries, more
                                                    // than the 20 of the plain listing; how the text is
                                                    // matched is left to listByPlayer.
                                                    List<LivesAuditData.Entry> list = audit.listByPlayer(q, 50);
                                                    if (list.isEmpty()) {
                                                        // The echoed query shows the caller exactly which
                                                        // text found nothing.
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No entries for query: " + q), false);
                                                    } else {
                                                        list.forEach(en -> ctx.getSource().m_288197_(() -> LivesUi.auditLine(en), false));
                                                    }
                                                    return 1;
                                                })))
                                // /lives audit since <minutes>
                                .then(Commands.m_82127_("since")
                                        .then(Commands.m_82129_("minutes", IntegerArgumentType.integer(1, 24 * 60))
                                                .executes(ctx -> {
                                                    MinecraftServer srv = ctx.getSource().m_81377_();
                                                    int mins = IntegerArgumentType.getInteger(ctx, "minutes");
                                                    LivesAuditData audit = LivesAuditData.get(srv);
                                                    // The window is counted back in real time from the
                                                    // moment of execution.
                                                    List<LivesAuditData.Entry> list = audit.listSinceMinutes(srv.m_129921_(), mins);
                                                    // An empty window gets a single message naming the
                                                    // minute count that was searched.
                                                    if (list.isEmpty()) {
                                                        ctx.getSource().m_288197_(() -> Component.m_237113_("No entries in last " + mins + " minutes."), false);
                                                    } else {
                                                        list.forEach(en -> ctx.getSource().m_288197_(() -> LivesUi.auditLine(en), false));
                                                    }
                                                    return 1;
                                                })))
                                // /lives audit purge
                                .then(Commands.m_82127_("purge")
                                        .executes(ctx -> {
                                            LivesAuditData audit = LivesAuditData.get(ctx.getSource().m_81377_());
                                            // The log is emptied as soon as the literal runs, and
                                            // true lets the notice reach other operators as well.
                                            audit.purgeAll();
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Audit log purged."), true);
                                            return 1;
                                        }))
                                // /lives audit notify <true|false>
                                .then(Commands.m_82127_("notify")
                                        .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                                .executes(ctx -> {
                                                    LivesAuditData audit = LivesAuditData.get(ctx.getSource().m_81377_());
                                                    boolean on = BoolArgumentType.getBool(ctx, "on");
                                                    audit.setNotify(on);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Frozen-claim OP notify: " + on), true);
                                                    return 1;
                                                })))
                                // /lives audit retention <days>
                                .then(Commands.m_82127_("retention")
                                        .then(Commands.m_82129_("days", IntegerArgumentType.integer(1, 365))
                                                .executes(ctx -> {
                                                    LivesAuditData audit = LivesAuditData.get(ctx.getSource().m_81377_());
                                                    int days = IntegerArgumentType.getInteger(ctx, "days");
                                                    // Only the setting is stored here; any pruning by
                                                    // age is left to LivesAuditData.
                                                    audit.setRetentionDays(days);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Audit retention set to " + days + " days."), true);
                                                    return 1;
                                                })))
                        )
        );
    }

    /**
     * Reads the counter again after the caller's change and sends the admin line followed by the
     * verb in brackets, for example the counter line then "  [Reset]". The message is built once
     * outside the supplier, so the lambda returns that already-built component, and true lets the
     * game also relay it to other operators.
     */
    private static void feedback(CommandSourceStack src, ServerPlayer target, String verb) {
        LifeSystemData.Counter c = LifeSystemData.get(src.m_81377_()).getReadonly(target.m_20148_());
        // The empty literal is the parent, so the admin line and the verb tag are attached as
        // siblings in that order.
        MutableComponent msg = Component.m_237113_("")
                .m_7220_(LivesUi.adminLine(target.m_36316_().getName(), c.livesLeft, c.setIndex, c.frozen))
                .m_7220_(Component.m_237113_("  [" + verb + "]"));
        src.m_288197_(() -> msg, true);
    }
}
