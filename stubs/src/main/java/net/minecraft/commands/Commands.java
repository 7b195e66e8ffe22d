/* Stand-in for Minecraft's Commands, written from the mod's calls. */
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.GameCommands;
import net.minecraft.network.chat.Component;

/** The server's command tree: the host's few game commands plus what mods register. */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() { GameCommands.register(dispatcher); }

    // literal
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return m_82127_(name); }

    // argument
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) { return m_82129_(name, type); }

    // getDispatcher
    public CommandDispatcher<CommandSourceStack> m_82094_() { return dispatcher; }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    // performPrefixedCommand: runs "/..." and reports errors to the source; returns the result
    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            // The source gets only the exception's message as one plain line, while the game also
            // shows the command with the error position marked.
            source.m_81352_(Component.m_237113_(e.getMessage()));
        } catch (RuntimeException e) {
            // The trace goes to standard output instead of the game's logger.
            e.printStackTrace(System.out);
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    public int performPrefixedCommand(CommandSourceStack source, String command) { return m_230957_(source, command); }
}
