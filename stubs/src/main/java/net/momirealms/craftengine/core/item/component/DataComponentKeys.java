// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.component;

import net.momirealms.craftengine.core.util.Key;

/** Data component ids. */
public final class DataComponentKeys {
    public static final Key LORE = Key.of("minecraft", "lore");

    private DataComponentKeys() {
    }
}
