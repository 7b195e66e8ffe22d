/* Part of the host stand-in: /setblock, so a job can have a wall beside it or water under it, and the block verb that shows them. */
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class BlockCommands {
    private BlockCommands() {}

    /** Host verb: block X Y Z [DX DZ] prints the blocks of that row (DX, DZ: how far it runs along x and z). */
    static void show(ServerPlayer p, String[] w) {
        int x = Integer.parseInt(w[1]), y = Integer.parseInt(w[2]), z = Integer.parseInt(w[3]);
        int dx = w.length > 5 ? Integer.parseInt(w[4]) : 0, dz = w.length > 5 ? Integer.parseInt(w[5]) : 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= Math.max(Math.abs(dx), Math.abs(dz)); i++) {
            BlockPos at = new BlockPos(x + Integer.signum(dx) * Math.min(i, Math.abs(dx)), y, z + Integer.signum(dz) * Math.min(i, Math.abs(dz)));
            sb.append(i == 0 ? "" : ", ").append(BuiltInRegistries.BLOCK.m_7981_(p.m_9236_().m_8055_(at).m_60734_()).m_135815_());
        }
        Transcript.print("host", "blocks from " + x + " " + y + " " + z + ": " + sb);
    }

    /** /setblock X Y Z BLOCK in the source's level. */
    static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("x", IntegerArgumentType.integer()).then(Commands.m_82129_("y", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", IntegerArgumentType.integer()).then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_()).executes(c -> {
                            var id = ResourceLocationArgument.m_107011_(c, "block");
                            var block = BuiltInRegistries.BLOCK.m_7745_(id);
                            if (block == null) {
                                c.getSource().m_81352_(Component.m_237113_("Unknown block '" + id + "'"));
                                return 0;
                            }
                            BlockPos pos = new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
                            c.getSource().m_81372_().m_46597_(pos, block.m_49966_());
                            c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_()), true);
                            return 1;
                        }))))));
    }
}
