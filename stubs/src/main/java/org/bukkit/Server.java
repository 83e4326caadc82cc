// Stand-in for Paper (org.bukkit): the server behind the static Bukkit calls.
package org.bukkit;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.jetbrains.annotations.Nullable;

/** The running server; {@link Bukkit}'s static methods hand over to it. */
public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    @Nullable Player getPlayerExact(String name);

    List<World> getWorlds();

    @Nullable World getWorld(NamespacedKey key);

    Logger getLogger();

    boolean isPrimaryThread();

    BlockData createBlockData(String data);

    Inventory createInventory(@Nullable InventoryHolder owner, int size, Component title);

    @Nullable Recipe getCraftingRecipe(ItemStack[] matrix, World world);

    Iterator<Recipe> recipeIterator();

    <T> Iterable<Tag<T>> getTags(String registry, Class<T> type);
}
