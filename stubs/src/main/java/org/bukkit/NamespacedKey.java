// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

import java.util.Locale;

import net.kyori.adventure.key.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A namespaced id; equal to any Adventure {@link Key} with the same namespace and value. */
public final class NamespacedKey implements Key {

    public static final String MINECRAFT = "minecraft";

    private final String namespace;
    private final String key;

    /**
     * Any strings are stored unchecked here, unlike Bukkit, whose constructor throws
     * IllegalArgumentException for an invalid namespace or key.
     */
    public NamespacedKey(final String namespace, final String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(final String key) {
        return new NamespacedKey(MINECRAFT, key);
    }

    /** Parses {@code namespace:key} or a bare key (in {@code minecraft}); null when not a valid key. */
    public static @Nullable NamespacedKey fromString(final String text) {
        final String lower = text.toLowerCase(Locale.ROOT);
        final int colon = lower.indexOf(':');
        final String namespace = colon < 0 ? MINECRAFT : colon == 0 ? MINECRAFT : lower.substring(0, colon);
        final String key = colon < 0 ? lower : lower.substring(colon + 1);
        if (key.isEmpty() || !Key.parseableNamespace(namespace) || !Key.parseableValue(key)) {
            return null;
        }
        return new NamespacedKey(namespace, key);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public @NotNull String namespace() {
        return namespace;
    }

    @Override
    public @NotNull String value() {
        return key;
    }

    @Override
    public @NotNull String asString() {
        return namespace + ":" + key;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Key that && namespace.equals(that.namespace()) && key.equals(that.value());
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + key.hashCode();
    }

    @Override
    public String toString() {
        return asString();
    }
}
