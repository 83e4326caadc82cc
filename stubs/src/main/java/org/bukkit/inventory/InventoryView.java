// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An open inventory: the top one above the player's own. */
public record InventoryView(HumanEntity getPlayer, Inventory getTopInventory, Inventory getBottomInventory) {
}
