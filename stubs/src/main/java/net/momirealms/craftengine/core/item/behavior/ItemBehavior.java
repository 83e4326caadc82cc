// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.behavior;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/** What an item does. An item with several behaviours has one composite of them all, in configuration order. */
public class ItemBehavior {

    /** This behaviour, or the first member of a composite, that is a {@code type}; null when none is. */
    public <T> @Nullable T getFirst(Class<T> type) {
        return type.isInstance(this) ? type.cast(this) : null;
    }

    /** Runs {@code action} on this behaviour, or on every member of a composite, that is a {@code type}. */
    public <T> void let(Class<T> type, Consumer<? super T> action) {
        if (type.isInstance(this)) {
            action.accept(type.cast(this));
        }
    }
}
