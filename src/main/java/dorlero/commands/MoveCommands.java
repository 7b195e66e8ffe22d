/*
 * Builds the /move command for sources with permission level 2. It has three branches: imbue
 * writes a move id onto boots, clear removes the id from worn boots, and list prints every known
 * id. The valid ids are read once from MovementIds into MOVE_IDS, which drives both tab completion
 * and the list output. Each executor returns 1 on success, or 0 after sending the caller an error
 * message.
 */
package dorlero.commands;

import dorlero.move.MoveOnBootsUtil;
import dorlero.move.MovementIds;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class MoveCommands {
    private MoveCommands() {}

    /**
     * Built once at class load from the enum values in declaration order, so suggestions and /move
     * list show the ids in that order.
     */
    private static final List<String> MOVE_IDS = Arrays.stream(MovementIds.values())
            .map(m -> m.id).collect(Collectors.toList());

    private static final SuggestionProvider<CommandSourceStack> SUGGEST_MOVES =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(MOVE_IDS, builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so none of the subcommands can be reached
        // without it.
        dispatcher.register(
                Commands.m_82127_("move")
                        .requires(src -> src.m_6761_(2))

                        .then(Commands.m_82127_("imbue")
                                .then(Commands.m_82129_("moveId", StringArgumentType.word())
                                        .suggests(SUGGEST_MOVES)
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            Player p = src.m_81375_();
                                            String moveId = StringArgumentType.getString(ctx, "moveId");
                                            MovementIds mv = MovementIds.from(moveId);
                                            // from returns null for text that names no move; the
                                            // command then fails with 0 and changes nothing.
                                            if (mv == null) {
                                                src.m_81352_(Component.m_237113_("Unknown move: " + moveId));
                                                return 0;
                                            }

                                            // The main-hand stack wins when it counts as boots;
                                            // otherwise the feet slot is used, so holding a pair
                                            // imbues that pair and leaves the worn one unchanged.
                                            ItemStack boots = MoveOnBootsUtil.isBoots(p.m_21205_())
                                                    ? p.m_21205_()
                                                    : p.m_6844_(EquipmentSlot.FEET);

                                            // The fallback feet slot can be empty or can hold
                                            // something that is not boots, and both cases are
                                            // refused here.
                                            if (boots.m_41619_() || !MoveOnBootsUtil.isBoots(boots)) {
                                                src.m_81352_(Component.m_237113_("Hold or wear boots to imbue."));
                                                return 0;
                                            }

                                            // Stores the enum's own id rather than the raw
                                            // argument text.
                                            MoveOnBootsUtil.setMoveId(boots, mv.id);
                                            // The true flag lets the game also relay this notice
                                            // to other operators; list passes false, so only the
                                            // caller sees its output.
                                            src.m_288197_(() -> Component.m_237113_("Boots imbued with: " + mv.id), true);
                                            return 1;
                                        })))

                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> {
                                    CommandSourceStack src = ctx.getSource();
                                    Player p = src.m_81375_();

                                    // Unlike imbue, clear looks only at the feet slot and checks
                                    // only that it is not empty; it does not call isBoots.
                                    ItemStack boots = p.m_6844_(EquipmentSlot.FEET);
                                    if (boots.m_41619_()) {
                                        src.m_81352_(Component.m_237113_("Wear boots to clear."));
                                        return 0;
                                    }

                                    // A null id is the cleared state, and it is the same value the
                                    // tooltips show as no movement.
                                    MoveOnBootsUtil.setMoveId(boots, null);
                                    src.m_288197_(() -> Component.m_237113_("Boots movement cleared."), true);
                                    return 1;
                                }))

                        .then(Commands.m_82127_("list")
                                .executes(ctx -> {
                                    // Example: ids "a" and "b" give the message "Moves: a, b".
                                    String joined = String.join(", ", MOVE_IDS);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Moves: " + joined), false);
                                    return 1;
                                }))
        );
    }
}
