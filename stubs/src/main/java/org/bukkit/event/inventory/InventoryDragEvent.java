// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;

/** Items dragged over slots of an open view (no client call of the stand-in server drags). */
public abstract class InventoryDragEvent extends CancellableEvent {

    public abstract Inventory getInventory();
}
