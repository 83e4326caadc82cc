// Stand-in for Paper (org.bukkit): the members Mekanized calls.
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

/** Static access to the running {@link Server} (null when none runs). */
public final class Bukkit {

    private static @Nullable Server server;

    private Bukkit() {
    }

    /** Set by the server when it starts, cleared when it stops. */
    public static void setServer(final @Nullable Server running) {
        // Unlike Bukkit, which throws once a server has been set, this stub replaces the server on
        // every call and also accepts null.
        server = running;
    }

    public static @Nullable Server getServer() {
        return server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static @Nullable Player getPlayerExact(final String name) {
        return server.getPlayerExact(name);
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static @Nullable World getWorld(final NamespacedKey key) {
        return server.getWorld(key);
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static BlockData createBlockData(final String data) {
        return server.createBlockData(data);
    }

    public static Inventory createInventory(final @Nullable InventoryHolder owner, final int size, final Component title) {
        return server.createInventory(owner, size, title);
    }

    public static @Nullable Recipe getCraftingRecipe(final ItemStack[] matrix, final World world) {
        return server.getCraftingRecipe(matrix, world);
    }

    public static Iterator<Recipe> recipeIterator() {
        return server.recipeIterator();
    }

    public static <T> Iterable<Tag<T>> getTags(final String registry, final Class<T> type) {
        return server.getTags(registry, type);
    }
}
