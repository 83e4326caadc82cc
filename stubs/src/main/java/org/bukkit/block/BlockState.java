// Stand-in for Paper (org.bukkit.block): the members Mekanized calls.
package org.bukkit.block;

/** The state of a block: a {@link Container} or {@link CreatureSpawner} where the block has one. */
public interface BlockState {
}
