/* Part of the host stand-in: the few game commands the jobs need a player to have. */
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GameCommands {
    private GameCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        // /tp <x> <y> <z> [dimension] | /tp <player> <x> <y> <z> [dimension] | /tp <player> <destination>
        d.register(Commands.m_82127_("tp").requires(s -> s.m_6761_(2))
                .then(xyz(Commands.m_82129_("x", DoubleArgumentType.doubleArg()), false))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(xyz(Commands.m_82129_("x", DoubleArgumentType.doubleArg()), true))
                        .then(Commands.m_82129_("destination", EntityArgument.m_91466_()).executes(c -> {
                            ServerPlayer to = EntityArgument.m_91474_(c, "destination");
                            return tp(c, EntityArgument.m_91474_(c, "target"), to.m_284548_(), to.m_20185_(), to.m_20186_(), to.m_20189_());
                        }))));
    }

    private static com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Double> xyz(
            com.mojang.brigadier.builder.RequiredArgumentBuilder<CommandSourceStack, Double> x, boolean target) {
        return x.then(Commands.m_82129_("y", DoubleArgumentType.doubleArg()).then(Commands.m_82129_("z", DoubleArgumentType.doubleArg())
                .executes(c -> tpTo(c, target, false))
                .then(Commands.m_82129_("dimension", ResourceLocationArgument.m_106984_()).executes(c -> tpTo(c, target, true)))));
    }

    private static int tpTo(CommandContext<CommandSourceStack> c, boolean target, boolean dim) throws CommandSyntaxException {
        ServerPlayer who = target ? EntityArgument.m_91474_(c, "target") : c.getSource().m_81375_();
        ServerLevel level = who.m_284548_();
        if (dim) {
            level = c.getSource().m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, ResourceLocationArgument.m_107011_(c, "dimension")));
            if (level == null) {
                c.getSource().m_81352_(Component.m_237113_("Unknown dimension"));
                return 0;
            }
        }
        return tp(c, who, level, DoubleArgumentType.getDouble(c, "x"), DoubleArgumentType.getDouble(c, "y"), DoubleArgumentType.getDouble(c, "z"));
    }

    private static int tp(CommandContext<CommandSourceStack> c, ServerPlayer who, ServerLevel level, double x, double y, double z) {
        who.m_8999_(level, x, y, z, who.m_146908_(), who.m_146909_());
        c.getSource().m_288197_(() -> Component.m_237113_("Teleported " + who.m_36316_().getName() + " to " + x + ", " + y + ", " + z), true);
        return 1;
    }
}
