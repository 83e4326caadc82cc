// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.inventory;

import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Items dragged over slots of an open view. */
public class InventoryDragEvent extends CancellableEvent {

    private final InventoryView view;

    public InventoryDragEvent(final InventoryView view) {
        this.view = view;
    }

    public Inventory getInventory() {
        return view.getTopInventory();
    }
}
