// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.platform;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.Nullable;

/** What the server offers beyond the Bukkit API. */
public interface Nms {

    static Nms get() {
        throw new UnsupportedOperationException("part 3");
    }

    void setGlider(ItemMeta meta, boolean glider);

    @Nullable PlayerInput input(Player player);

    /** The top inventory of the player's open view. */
    Inventory topInventory(Player player);
}
