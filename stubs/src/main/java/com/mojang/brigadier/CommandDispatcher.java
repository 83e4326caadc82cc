// Stand-in for Brigadier (com.mojang.brigadier): parses a line along the registered trees and runs the command reached.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, CommandNode<S>> roots = new LinkedHashMap<>();

    /** Registers {@code node} under {@code label} (its name or an alias). */
    public void register(String label, CommandNode<S> node) {
        // A repeated label replaces the earlier node here, while Brigadier merges nodes that share
        // a name.
        roots.put(label, node);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandNode<S> root = roots.get(reader.readUnquotedString());
        if (root == null || !root.canUse(source)) {
            throw reader.error("Unknown command", 0);
        }
        Map<String, Object> arguments = new HashMap<>();
        Parsed<S> parsed = reader.canRead() ? next(root, reader, source, arguments) : end(root, reader, arguments);
        return parsed.command().run(new CommandContext<>(source, parsed.arguments()));
    }

    private record Parsed<S>(Command<S> command, Map<String, Object> arguments) {
    }

    private Parsed<S> end(CommandNode<S> node, StringReader reader, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (node.getCommand() == null) {
            throw reader.error("Unknown or incomplete command", reader.getCursor());
        }
        return new Parsed<>(node.getCommand(), arguments);
    }

    /** Past {@code node}: a space, then the first usable child that parses to a runnable end; else the furthest error. */
    private Parsed<S> next(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (reader.peek() != ' ') {
            throw reader.error("Expected whitespace to end one argument, but found trailing data", reader.getCursor());
        }
        reader.skip();
        int start = reader.getCursor();
        Collection<CommandNode<S>> children = node.getChildren();
        CommandSyntaxException error = null;
        // The first child whose branch parses through wins here; Brigadier tries only a literal
        // that matches, or else ranks all the branches.
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                if (child.parse(reader, parsed)) {
                    return reader.canRead() ? next(child, reader, source, parsed) : end(child, reader, parsed);
                }
            } catch (CommandSyntaxException e) {
                // The error with the furthest cursor wins here; Brigadier rethrows a child's error
                // only when exactly one child failed.
                if (error == null || e.getCursor() >= error.getCursor()) {
                    error = e;
                }
            }
        }
        throw error != null ? error : reader.error("Incorrect argument for command", start);
    }
}
