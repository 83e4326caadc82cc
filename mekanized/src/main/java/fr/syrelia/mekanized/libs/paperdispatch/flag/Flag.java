package fr.syrelia.mekanized.libs.paperdispatch.flag;

import com.mojang.brigadier.arguments.ArgumentType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named command flag: a literal, followed by a value of {@link #getArgumentType()} unless that is null.
 */
public abstract class Flag<V> {

    private final String name;
    private @Nullable V defaultValue;

    protected Flag(@NotNull String name) {
        this.name = name;
    }

    /**
     * The value an absent flag reads as.
     */
    public @NotNull Flag<V> defaultTo(@Nullable V value) {
        this.defaultValue = value;
        return this;
    }

    /**
     * True when presence alone sets the flag.
     */
    public boolean isBoolFlag() {
        return false;
    }

    /**
     * The type of the flag's value, or null when the flag takes none.
     */
    public abstract @Nullable ArgumentType<?> getArgumentType();
}
