/* Stand-in for Brigadier's RootCommandNode, written from the mod's calls. */
package com.mojang.brigadier.tree;

/** The nameless top of a command tree; its children are the command names. */
public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, null);
    }

    @Override public String getName() { return ""; }
    @Override public String getUsageText() { return ""; }
}
