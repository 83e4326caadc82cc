// Stand-in for Paper (org.bukkit.attribute): the members Mekanized calls.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

/** An entity attribute, one per key in {@code Registry.ATTRIBUTE}. */
public final class Attribute {

    private final NamespacedKey key;

    public Attribute(final NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }
}
