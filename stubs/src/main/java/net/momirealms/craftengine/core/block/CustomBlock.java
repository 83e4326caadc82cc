// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.block;

import java.util.Map;

import net.momirealms.craftengine.core.util.Key;

/** A custom block of a pack: its Material name (lower case) and its {@code options} map as written. */
public record CustomBlock(Key id, String material, Map<String, Object> options) {
}
