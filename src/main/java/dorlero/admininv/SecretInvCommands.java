/*
 * Registers an operator command that opens a chosen online player's hidden store in the caller's
 * screen. The profile argument is resolved to an online ServerPlayer by UUID. open then builds a
 * menu over the target's live handler and sends an edit flag, the target's UUID and entity id to
 * the client. SecretInvMenu's buffer constructor must read those values back in the same order.
 */
package dorlero.admininv;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkHooks;

public final class SecretInvCommands {
    private SecretInvCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        var root = Commands.m_82127_("admininv")
                .requires(src -> src.m_6761_(2)) // op level 2
                .then(Commands.m_82129_("player", GameProfileArgument.m_94584_())
                        .executes(ctx -> {
                            ServerPlayer viewer = ctx.getSource().m_81375_();
                            Collection<GameProfile> profs = GameProfileArgument.m_94590_(ctx, "player");
                            if (profs.isEmpty()) {
                                ctx.getSource().m_81352_(Component.m_237113_("No player specified."));
                                return 0;
                            }
                            // The argument can resolve to several profiles; only the first from
                            // the collection's iterator is used.
                            GameProfile gp = profs.iterator().next();
                            var server = ctx.getSource().m_81377_();
                            // Lookup is by UUID among online players only, so a known but offline
                            // profile yields null here.
                            ServerPlayer target = server.m_6846_().m_11259_(gp.getId());
                            if (target == null) {
                                ctx.getSource().m_81352_(Component.m_237113_("That player is not online."));
                                return 0;
                            }
                            open(viewer, target);
                            ctx.getSource().m_288197_(() ->
                                            Component.m_237113_("Opened " + target.m_7755_().getString() + "'s admin inventory"),
                                    false);
                            return 1;
                        })
                );

        dispatcher.register(root);
    }

    private static void open(ServerPlayer viewer, ServerPlayer target) {
        UUID targetUuid = target.m_20148_();
        int targetEid = target.m_19879_();

        NetworkHooks.openScreen(viewer, new MenuProvider() {
            @Override public Component m_5446_() {
                return Component.m_237113_(target.m_7755_().getString() + "'s admin inventory");
            }

            // Builds the server-side menu directly on the target's handler, so edits write
            // straight into the target's store; getHandler throws if the capability is missing.
            @Override
            public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
                // Always opened as an editable view
                return new SecretInvMenu(id, inv, SecretInvCapability.getHandler(target), true, targetUuid, targetEid);
            }
        }, buf -> {
            // Write order must match the client constructor's reads: the edit flag, then the UUID,
            // then the entity id.
            buf.writeBoolean(true);             // editing allowed
            buf.m_130077_(targetUuid);
            buf.m_130130_(targetEid);
        });
    }
}
