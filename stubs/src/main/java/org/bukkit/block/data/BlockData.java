// Stand-in for Paper (org.bukkit.block.data): the members Mekanized calls.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block state as text, e.g. {@code minecraft:chest[facing=north]}. */
public interface BlockData {

    Material getMaterial();

    String getAsString();
}
