// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.platform;

import fr.syrelia.machineengine.standin.Inputs;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.Nullable;

/** What the server offers below its API: glider items, the players' held keys, open windows. */
public final class Nms {

    private static final Nms INSTANCE = new Nms();
    /** Where a glider item is marked (the stand-in's items have no glider component). */
    private static final NamespacedKey GLIDER = new NamespacedKey("machineengine", "glider");

    private Nms() {
    }

    public static Nms get() {
        return INSTANCE;
    }

    /** Makes the item let its wearer glide (or not). */
    public void setGlider(final ItemMeta meta, final boolean glider) {
        if (glider) {
            meta.getPersistentDataContainer().set(GLIDER, PersistentDataType.INTEGER, 1);
        } else {
            meta.getPersistentDataContainer().remove(GLIDER);
        }
    }

    /** The keys the player holds this tick; null when the client sent none. */
    public @Nullable PlayerInput input(final Player player) {
        return Inputs.of(player);
    }

    /** The top inventory of the player's open window (their own inventory when none is open). */
    public Inventory topInventory(final Player player) {
        final InventoryView view = player.getOpenInventory();
        return view == null ? player.getInventory() : view.getTopInventory();
    }
}
