/*
 * Grants or removes cursed energy by running the "jjc_cursepower <delta> <playerName>" command
 * through the server's command dispatcher, with the source built from the player's own command
 * source.
 */
package com.brarilin.dorlero.integration;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class JjkCommandBridge {
    private JjkCommandBridge() {}

    /** Add CE by running the JJK cursepower command for the player. */
    public static boolean addCE(ServerPlayer player, int delta) {
        MinecraftServer server = player.f_8924_;
        // Without a server the command cannot run, so the call reports failure.
        if (server == null) return false;

        String playerName = player.m_36316_().getName();
        String cmd = "jjc_cursepower " + delta + " " + playerName;
        CommandSourceStack source = player.m_20203_().m_81325_(4).m_81324_();
        try {
            // Success means the dispatcher returned a positive result; any exception counts as
            // failure.
            return server.m_129892_().m_230957_(source, cmd) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
