// Stand-in for Paper (org.bukkit.enchantments): the members Mekanized calls.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** An enchantment, one per key in {@code Registry.ENCHANTMENT}. */
public final class Enchantment {

    private final NamespacedKey key;

    public Enchantment(final NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
