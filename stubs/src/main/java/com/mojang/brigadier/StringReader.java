// Stand-in for Brigadier (com.mojang.brigadier): the cursor over a command line that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.IntPredicate;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** The letters, digits and {@code _ . + -} from the cursor, cursor moved past them. */
    public String readUnquotedString() {
        return readWhile(c -> c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'
                || "_.+-".indexOf(c) >= 0);
    }

    /** The number characters ({@code 0-9 . -}) from the cursor, cursor moved past them. */
    public String readNumber() {
        return readWhile(c -> c >= '0' && c <= '9' || c == '.' || c == '-');
    }

    private String readWhile(IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /** The rest of the line, cursor moved to its end. */
    public String readRemaining() {
        String rest = string.substring(cursor);
        cursor = string.length();
        return rest;
    }

    /** An error pointing at {@code at} in this line. */
    public CommandSyntaxException error(String message, int at) {
        return new CommandSyntaxException(message, string, at);
    }
}
