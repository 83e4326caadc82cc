// Stand-in for Paper (org.bukkit.block): the live state of a block with an inventory.
package standin;

import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

public record StandInContainer(Inventory getInventory) implements Container {
}
