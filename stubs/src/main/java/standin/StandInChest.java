// Stand-in for Paper (org.bukkit.block): the live state of a chest block.
package standin;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

public record StandInChest(Inventory getInventory, Inventory getBlockInventory) implements Chest {
}
