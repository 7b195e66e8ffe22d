/* Stand-in for Brigadier's CommandDispatcher, written from the mod's calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.BuiltInErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the command tree, parses input such as "lives set Bob 2" (no leading slash, words
 * separated by single spaces), runs the matching command and offers tab completions.
 */
public class CommandDispatcher<S> {
    /**
     * Here the separator is a char; Brigadier's CommandDispatcher declares ARGUMENT_SEPARATOR as
     * the String " " and keeps the char in ARGUMENT_SEPARATOR_CHAR.
     */
    public static final char ARGUMENT_SEPARATOR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Adds a command; a root of the same name already present is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        CommandNode<S> merged = root.getChild(built.getName());
        // Returns the node the root now holds, so after a merge this is the earlier node;
        // Brigadier's register returns the freshly built node instead.
        return merged instanceof LiteralCommandNode<S> lit ? lit : built;
    }

    // ---- parsing and running ----

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        // Runs only the parsed node's command: unlike Brigadier, no redirects or forks are
        // followed and no result consumer is notified.
        if (parse.getException() != null) throw parse.getException();
        CommandContext<S> context = parse.getContext();
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String input, S source) {
        return parse(new StringReader(input), source);
    }

    public ParseResults<S> parse(StringReader reader, S source) {
        String input = reader.getString();
        try {
            Parsed<S> parsed = parseFrom(root, new StringReader(reader), new LinkedHashMap<>(), source);
            CommandContext<S> context = new CommandContext<>(source, input, parsed.args, parsed.command,
                    StringRange.between(reader.getCursor(), input.length()));
            return new ParseResults<>(input, source, context, null);
        } catch (CommandSyntaxException e) {
            return new ParseResults<>(input, source, null, e);
        }
    }

    private record Parsed<S>(Map<String, Object> args, Command<S> command) {}

    /** Children in the order they are tried: literals first, then arguments. */
    private static <S> List<CommandNode<S>> ordered(CommandNode<S> node) {
        List<CommandNode<S>> list = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren()) if (c instanceof LiteralCommandNode) list.add(c);
        for (CommandNode<S> c : node.getChildren()) if (!(c instanceof LiteralCommandNode)) list.add(c);
        return list;
    }

    /**
     * The reader stands just after {@code node}'s own text. Tries each usable child in turn,
     * backtracking on failure; returns the first branch that consumes all input at a runnable node.
     */
    private Parsed<S> parseFrom(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null && node != root) return new Parsed<>(args, node.getCommand());
            throw (node == root ? BuiltInErrors.UNKNOWN_COMMAND : BuiltInErrors.INCOMPLETE_COMMAND)
                    .createWithContext(reader);
        }
        if (node != root) {
            if (reader.peek() != ARGUMENT_SEPARATOR) throw BuiltInErrors.EXPECTED_SEPARATOR.createWithContext(reader);
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException best = null;
        // Every usable child is tried, backtracking into arguments after a matching literal fails;
        // Brigadier tries only the literal whose name equals the next word when one exists, and
        // arguments only otherwise.
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Map<String, Object> childArgs = args;
                if (child instanceof LiteralCommandNode<S> lit) {
                    if (!matchesLiteral(reader, lit.getLiteral())) continue;
                    reader.setCursor(start + lit.getLiteral().length());
                } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    childArgs = new LinkedHashMap<>(args);
                    childArgs.put(arg.getName(), parseArgument(arg, reader, start));
                } else {
                    continue;
                }
                return parseFrom(child, reader, childArgs, source);
            } catch (CommandSyntaxException e) {
                best = better(best, e);
            }
        }
        if (best != null) throw best;
        reader.setCursor(start);
        throw (node == root ? BuiltInErrors.UNKNOWN_COMMAND : BuiltInErrors.UNKNOWN_ARGUMENT).createWithContext(reader);
    }

    private static boolean matchesLiteral(StringReader reader, String literal) {
        String rest = reader.getRemaining();
        return rest.startsWith(literal)
                && (rest.length() == literal.length() || rest.charAt(literal.length()) == ARGUMENT_SEPARATOR);
    }

    /** Parses one argument; it must consume something and be followed by a space or the end. */
    private static Object parseArgument(ArgumentCommandNode<?, ?> arg, StringReader reader, int start)
            throws CommandSyntaxException {
        Object value;
        try {
            // A RuntimeException from the argument type escapes parse here, whereas Brigadier
            // turns it into a syntax error for that branch.
            value = arg.getType().parse(reader);
        } catch (CommandSyntaxException e) {
            if (e.getInput() != null) throw e;
            // An error created without position: point it at the start of this argument.
            throw new CommandSyntaxException(e.getType(), e.getRawMessage(), reader.getString(), start);
        }
        // Brigadier has no such check: there an argument that reads nothing is accepted as long as
        // a space or the end follows.
        if (reader.getCursor() == start) {
            throw BuiltInErrors.UNKNOWN_ARGUMENT.createWithContext(reader);
        }
        if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR) {
            throw BuiltInErrors.EXPECTED_SEPARATOR.createWithContext(reader);
        }
        return value;
    }

    /** The error to report among two failed branches: the one that got further; on a tie the specific one. */
    private static CommandSyntaxException better(CommandSyntaxException a, CommandSyntaxException b) {
        if (a == null) return b;
        if (b.getCursor() != a.getCursor()) return b.getCursor() > a.getCursor() ? b : a;
        return BuiltInErrors.isGeneric(a) && !BuiltInErrors.isGeneric(b) ? b : a;
    }

    // ---- suggestions ----

    /** Completions for the last (possibly empty) word of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse.getInput(), parse.getSource());
    }

    /** Completions for the input cut at {@code cursor}. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        return getCompletionSuggestions(parse.getInput().substring(0, cursor), parse.getSource());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        collect(root, new StringReader(input), new LinkedHashMap<>(), source, futures);
        CompletableFuture<?>[] all = futures.toArray(new CompletableFuture<?>[0]);
        return CompletableFuture.allOf(all).thenApply(v -> {
            List<Suggestions> done = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) done.add(f.join());
            return Suggestions.merge(input, done);
        });
    }

    /** Simple form for a console: the sorted texts that may replace the last word of {@code input}. */
    public List<String> suggest(String input, S source) {
        // Brigadier's CommandDispatcher has no such method.
        List<String> out = new ArrayList<>();
        for (Suggestion s : getCompletionSuggestions(input, source).join().getList()) out.add(s.getText());
        return out;
    }

    private void collect(CommandNode<S> node, StringReader reader, Map<String, Object> args, S source,
                         List<CompletableFuture<Suggestions>> out) {
        if (node != root) {
            if (!reader.canRead() || reader.peek() != ARGUMENT_SEPARATOR) return;
            reader.skip();
        }
        String input = reader.getString();
        int start = reader.getCursor();
        String remaining = input.substring(start);
        for (CommandNode<S> child : ordered(node)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            if (child instanceof LiteralCommandNode<S> lit) {
                String name = lit.getLiteral();
                if (remaining.startsWith(name + ARGUMENT_SEPARATOR)) {
                    reader.setCursor(start + name.length());
                    collect(child, reader, args, source, out);
                } else if (name.startsWith(remaining)) {
                    out.add(new SuggestionsBuilder(input, start).suggest(name).buildFuture());
                }
            } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                Object value = null;
                boolean complete = false;
                try {
                    value = arg.getType().parse(reader);
                    complete = reader.getCursor() > start && reader.canRead() && reader.peek() == ARGUMENT_SEPARATOR;
                } catch (CommandSyntaxException | RuntimeException ignored) {
                    // An unfinished or bad value: this argument is the word being typed.
                }
                if (complete) {
                    Map<String, Object> childArgs = new LinkedHashMap<>(args);
                    childArgs.put(arg.getName(), value);
                    collect(child, reader, childArgs, source, out);
                } else {
                    out.add(suggestArgument(arg, input, start, args, source));
                }
            }
        }
    }

    private CompletableFuture<Suggestions> suggestArgument(ArgumentCommandNode<S, ?> arg, String input, int start,
                                                           Map<String, Object> args, S source) {
        CommandContext<S> context = new CommandContext<>(source, input, args, null, StringRange.between(0, start));
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        SuggestionProvider<S> custom = arg.getCustomSuggestions();
        try {
            CompletableFuture<Suggestions> f = custom != null
                    ? custom.getSuggestions(context, builder)
                    : arg.getType().listSuggestions(context, builder);
            return f.exceptionally(t -> new Suggestions(StringRange.at(start), List.of()));
        } catch (CommandSyntaxException | RuntimeException e) {
            return Suggestions.empty();
        }
    }
}
