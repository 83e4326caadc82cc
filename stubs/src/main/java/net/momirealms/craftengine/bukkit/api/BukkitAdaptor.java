// Stand-in for CraftEngine (net.momirealms.craftengine.bukkit): the members Mekanized calls.
package net.momirealms.craftengine.bukkit.api;

import net.momirealms.craftengine.bukkit.item.BukkitItem;
import net.momirealms.craftengine.bukkit.item.BukkitItemWrapper;
import net.momirealms.craftengine.core.item.AbstractItem;
import org.bukkit.inventory.ItemStack;

/** Bukkit objects seen through CraftEngine. */
public final class BukkitAdaptor {

    private BukkitAdaptor() {
    }

    /** The stack as an item; tag and lore changes go straight to {@code stack}. */
    public static AbstractItem<BukkitItemWrapper> adapt(ItemStack stack) {
        return new BukkitItem(stack);
    }
}
