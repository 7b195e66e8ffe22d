/* Stand-in for Minecraft's GameProfileArgument, written from the mod's calls. */
package net.minecraft.commands.arguments;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A player name, resolved when read to the online player's profile, or a known offline player's. */
public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("That player does not exist"));

    public record Result(String name) {}

    // gameProfile
    public static GameProfileArgument m_94584_() { return new GameProfileArgument(); }

    // getGameProfiles
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> ctx, String arg) throws CommandSyntaxException {
        String name = ctx.getArgument(arg, Result.class).name();
        MinecraftServer server = ctx.getSource().m_81377_();
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p != null) return List.of(p.m_36316_());
        // An offline player is known when the server saved data under its offline id (as join makes it).
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        if (Files.isRegularFile(server.worldDir().resolve("playerdata").resolve(id + ".dat"))) return List.of(new GameProfile(id, name));
        throw UNKNOWN.create();
    }

    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        // Only a plain name is read, so a selector such as @s stops at '@' and gives an empty
        // name, which then fails as unknown; the game also accepts selectors here.
        return new Result(reader.readUnquotedString());
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder builder) {
        if (!(ctx.getSource() instanceof CommandSourceStack src)) return Suggestions.empty();
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : src.m_81377_().m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
