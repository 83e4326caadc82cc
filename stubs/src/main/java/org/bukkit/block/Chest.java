// Stand-in for Paper (org.bukkit.block): the members Mekanized calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** A chest; joined to its other half, {@link #getInventory()} holds the slots of both halves. */
public interface Chest extends Container {

    /** This block's own slots, without the other half's. */
    Inventory getBlockInventory();
}
