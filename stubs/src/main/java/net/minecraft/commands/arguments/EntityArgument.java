/* Stand-in for Minecraft's EntityArgument, written from the mod's calls. */
package net.minecraft.commands.arguments;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A player's name, or @s for the source itself, resolved when read. */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private static final SimpleCommandExceptionType NO_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

    public record Selector(String text) {}

    // player
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static EntityArgument player() { return m_91466_(); }

    // getPlayer
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        Selector s = ctx.getArgument(name, Selector.class);
        CommandSourceStack src = ctx.getSource();
        // Unlike the game, @p means the source itself here, not the nearest player; @a, @e, @r and
        // any other name go to the player list lookup, so they usually fail.
        ServerPlayer p = s.text().equals("@s") || s.text().equals("@p")
                ? src.m_230896_() : src.m_81377_().m_6846_().m_11255_(s.text());
        if (p == null) throw NO_PLAYER.create();
        return p;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException { return m_91474_(ctx, name); }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // After '@' everything up to a space is taken, so bracketed selector arguments are neither
        // parsed nor checked, unlike the game.
        if (reader.canRead() && reader.peek() == '@') reader.skip();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        return new Selector(reader.getString().substring(start, reader.getCursor()));
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        if (ctx.getSource() instanceof CommandSourceStack src) {
            for (ServerPlayer p : src.m_81377_().m_6846_().m_11314_()) {
                String n = p.m_36316_().getName();
                if (n.toLowerCase().startsWith(builder.getRemainingLowerCase())) builder.suggest(n);
            }
        }
        return builder.buildFuture();
    }
}
