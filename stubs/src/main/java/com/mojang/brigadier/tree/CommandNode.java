/* Stand-in for Brigadier's CommandNode, written from the mod's calls. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: children by name (in insertion order), a command and a requirement. */
public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement;

    /** A null command means "not runnable here"; a null requirement means "anyone may use it". */
    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** How the node reads in a usage line, e.g. "set" or "<player>". */
    public abstract String getUsageText();

    public Command<S> getCommand() { return command; }

    public Predicate<S> getRequirement() {
        return requirement == null ? s -> true : requirement;
    }

    public boolean canUse(S source) {
        return requirement == null || requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds a child; if one of the same name exists, the new node is merged into it: its command
     * and requirement replace the old ones when non-null, and its children are merged recursively.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new IllegalArgumentException("Cannot add a RootCommandNode as a child");
        }
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        if (node.requirement != null) existing.requirement = node.requirement;
        existing.mergeExtra(node);
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }

    /** Lets subclasses take over extra settings (e.g. suggestion providers) when merging. */
    protected void mergeExtra(CommandNode<S> other) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getUsageText() + "}";
    }
}
