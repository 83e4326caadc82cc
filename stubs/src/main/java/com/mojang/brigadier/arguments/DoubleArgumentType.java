// Stand-in for Brigadier (com.mojang.brigadier): the members Mekanized calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;

    private DoubleArgumentType(double min) {
        this.min = min;
    }

    /**
     * Only a minimum is kept; Brigadier also offers unbounded and min-and-max forms.
     */
    public static DoubleArgumentType doubleArg(double min) {
        return new DoubleArgumentType(min);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readNumber();
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw reader.error(text.isEmpty() ? "Expected double" : "Invalid double '" + text + "'", start);
        }
        if (value < min) {
            throw reader.error("Double must not be less than " + min + ", found " + value, start);
        }
        return value;
    }
}
