/*
 * A flag that takes no value: it reports itself as boolean, defaults to false and supplies no
 * Brigadier argument type for parsing a value.
 */
package fr.syrelia.mekanized.libs.paperdispatch.flag;

import com.mojang.brigadier.arguments.ArgumentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A boolean flag that does not accept a value.
 */
public class BoolFlag extends Flag<Boolean> {

    public BoolFlag(@NotNull String name) {
        super(name);
        defaultTo(false);
    }

    @Override
    public boolean isBoolFlag() {
        return true;
    }

    @Override
    public @Nullable ArgumentType<?> getArgumentType() {
        return null;
    }
}
