// Stand-in for Paper (org.bukkit.block): the members Mekanized calls.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

/** A block with an inventory (chest, barrel, furnace, hopper...). */
public interface Container extends BlockState, InventoryHolder {
}
