/*
 * Op-only /au_ceprobe command for exercising the JjkBridge CE accessors on the executing player.
 * "get" prints current, max and whether the bridge is available. "add" applies a signed amount,
 * then prints the bridge's reported result next to a fresh current reading.
 */
package com.brarilin.dorlero.command;

import com.brarilin.dorlero.integration.JjkBridge;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CeProbeCommand {
    private CeProbeCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("au_ceprobe")
            .requires(src -> src.m_6761_(2)) // ops only
            .then(Commands.m_82127_("get")
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    // Values are read and printed whatever available() reports; the reply includes
                    // that flag so the reader sees which state the numbers came from.
                    int cur = JjkBridge.getCurrentCE(p);
                    int max = JjkBridge.getMaxCE(p);
                    ctx.getSource().m_288197_(
                        () -> Component.m_237113_("[AU] CE get → current=" + cur + ", max=" + max + ", bridgeAvailable=" + JjkBridge.available()),
                        false
                    );
                    return 1;
                })
            )
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(-100000, 100000))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        int amt = IntegerArgumentType.getInteger(ctx, "amount");
                        int applied = JjkBridge.addCurrentCE(p, amt);
                        // Current is reread after the add rather than computed as cur+amt, so the
                        // reply shows what the bridge holds now.
                        int cur = JjkBridge.getCurrentCE(p);
                        ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[AU] CE add " + amt + " → applied=" + applied + ", now=" + cur),
                            false
                        );
                        return 1;
                    })
                )
            )
        );
    }
}
