// Stand-in for Paper (org.bukkit.persistence): the members Mekanized calls.
package org.bukkit.persistence;

import java.util.Set;

import org.bukkit.NamespacedKey;
import org.jetbrains.annotations.Nullable;

/** Values kept on an item's meta by key. */
public interface PersistentDataContainer {

    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    boolean has(NamespacedKey key);

    /** The value, null when absent; a value of another type throws IllegalArgumentException. */
    <P, C> @Nullable C get(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);

    Set<NamespacedKey> getKeys();
}
