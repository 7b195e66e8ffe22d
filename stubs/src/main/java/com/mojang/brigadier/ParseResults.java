/* Stand-in for Brigadier's ParseResults, written from the mod's calls. */
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * The outcome of CommandDispatcher.parse: either a ready context (with the command to run)
 * or the error that stopped parsing. The input and source are kept for suggestions.
 */
public class ParseResults<S> {
    private final String input;
    private final S source;
    private final CommandContext<S> context;
    private final CommandSyntaxException exception;

    public ParseResults(String input, S source, CommandContext<S> context, CommandSyntaxException exception) {
        this.input = input;
        this.source = source;
        this.context = context;
        this.exception = exception;
    }

    public String getInput() { return input; }
    public S getSource() { return source; }

    /** The parsed context, or null if parsing failed. */
    public CommandContext<S> getContext() { return context; }

    /** The parse error, or null if parsing succeeded. */
    public CommandSyntaxException getException() { return exception; }
}
