// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.block;

import java.util.Map;

import net.momirealms.craftengine.core.util.Key;

/**
 * A custom block of a pack.
 *
 * @param material the Bukkit Material name (lower case) it is shown as
 * @param options  its {@code options} map as written (MachineEngine reads its block options there)
 */
public record CustomBlock(Key id, String material, Map<String, Object> options) {
}
