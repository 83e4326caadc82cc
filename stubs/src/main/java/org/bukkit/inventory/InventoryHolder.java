// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

import org.jetbrains.annotations.NotNull;

public interface InventoryHolder {

    @NotNull Inventory getInventory();
}
