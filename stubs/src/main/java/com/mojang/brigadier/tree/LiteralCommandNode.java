// Stand-in for Brigadier (com.mojang.brigadier): the members Mekanized calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal) {
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        // Unlike Brigadier, literals with other characters never match.
        return reader.readUnquotedString().equals(literal);
    }
}
