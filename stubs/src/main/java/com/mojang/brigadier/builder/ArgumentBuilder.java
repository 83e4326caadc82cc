// Stand-in for Brigadier (com.mojang.brigadier): the members Mekanized calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    /** Adds the child as it is built now. */
    public T then(ArgumentBuilder<S, ?> child) {
        // Same-named children are all kept here; Brigadier merges them into one.
        children.add(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public abstract CommandNode<S> build();

    protected <N extends CommandNode<S>> N fill(N node) {
        node.setup(command, requirement);
        children.forEach(node::addChild);
        return node;
    }
}
