// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

/** A world: blocks by position (air where unset), entities, chunks held by plugin tickets, a time of day. */
public interface World {

    String getName();

    NamespacedKey getKey();

    Block getBlockAt(int x, int y, int z);

    int getMinHeight();

    int getMaxHeight();

    <T extends Entity> Collection<T> getNearbyEntitiesByType(Class<? extends T> type, Location centre, double radius);

    Item dropItem(Location at, ItemStack stack);

    boolean addPluginChunkTicket(int chunkX, int chunkZ, Plugin plugin);

    boolean removePluginChunkTicket(int chunkX, int chunkZ, Plugin plugin);

    Collection<Plugin> getPluginChunkTickets(int chunkX, int chunkZ);

    void playSound(Location at, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double extra);

    boolean isDayTime();

    boolean hasStorm();
}
