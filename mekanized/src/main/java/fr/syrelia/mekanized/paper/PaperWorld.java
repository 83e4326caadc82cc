package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.platform.Scheduler;
import fr.syrelia.machineengine.api.world.WorldPosition;

import net.kyori.adventure.key.Key;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The glue between Bukkit's values and engine types: every {@code Block} / {@code World}
 * crossing the boundary is converted here to a thread-safe value ({@link WorldPosition}, {@link Key}).
 */
public final class PaperWorld {

	//Scheduler
	@Nullable
	private static volatile Scheduler scheduler;

	private PaperWorld() {
	}

	/**
	 * Publish the plugin's scheduler.
	 *
	 * @param scheduler the plugin's scheduler
	 */
	public static void install(@NotNull Scheduler scheduler) {
		// The field is volatile so a scheduler published here is seen by every thread that calls
		// scheduler().
		PaperWorld.scheduler = scheduler;
	}

	/**
	 * The plugin's scheduler.
	 *
	 * @return scheduler
	 */
	@NotNull
	public static Scheduler scheduler() {
		// Read once into a local so the null check and the return see the same value.
		Scheduler current = scheduler;
		if (current == null) throw new IllegalStateException("Mekanized has not enabled yet: no scheduler");
		return current;
	}

	//Positions
	/**
	 * Freeze a tile as a thread-safe position.
	 *
	 * @param block tile
	 * @return immutable position
	 */
	public static WorldPosition position(Block block) {
		// Captures the world key and block coordinates, so the result does not hold the Block
		// itself.
		return WorldPosition.of(block.getWorld().getKey(), block.getX(), block.getY(), block.getZ());
	}

	//Adapters
	/**
	 * The machine standing on a tile.
	 *
	 * @param block tile
	 * @return machine or {@code null} when no machine stands there
	 */
	@Nullable
	public static MachineInstance machine(Block block) {
		return machine(position(block));
	}

	/**
	 * The machine standing on a position.
	 *
	 * @param position immutable position
	 * @return machine or {@code null} when no machine stands there or the engine is unavailable
	 */
	@Nullable
	public static MachineInstance machine(WorldPosition position) {
		try {
			return MachineEngine.get().machineAt(position).orElse(null);
		} catch (IllegalStateException engine) {
			return null;
		}
	}

	//Threads
	/**
	 * Whether the current thread owns the chunk holding a position.
	 *
	 * @param position position.
	 * @return true when the world is loaded and the current thread owns the chunk.
	 */
	public static boolean isOwnedByCurrentThread(WorldPosition position) {
		World world = world(position);
		// The shift by 4 turns block coordinates into chunk coordinates, rounding toward negative
		// infinity: x = 37 gives chunk 2, x = -1 gives chunk -1.
		return world != null && scheduler().isOwnedByCurrentThread(world, position.position().x() >> 4, position.position().z() >> 4);
	}

	//Adapters
	/**
	 * The Bukkit world for a Key.
	 *
	 * @param key namespaced key of the world
	 * @return world, or {@code null} not loaded
	 */
	@Nullable
	public static World world(Key key) {
		// Bukkit looks worlds up by NamespacedKey, so the Adventure key is rebuilt from its
		// namespace and value.
		return Bukkit.getWorld(new NamespacedKey(key.namespace(), key.value()));
	}

	/**
	 * The Bukkit world behind a position.
	 *
	 * @param position immutable position
	 * @return world or {@code null}
	 */
	@Nullable
	public static World world(WorldPosition position) {
		return world(position.world());
	}

	/**
	 * The Bukkit location behind a position.
	 *
	 * @param position immutable position
	 * @return location, or {@code null} when the world is not loaded
	 */
	@Nullable
	public static Location location(WorldPosition position) {
		World world = world(position);
		// Uses the integer block coordinates, so the location is the block's corner, not its
		// centre.
		return world == null ? null : new Location(world, position.position().x(), position.position().y(), position.position().z());
	}

	/**
	 * Give the stack to the player and drop what does not fit at the player's location.
	 *
	 * @param player player
	 * @param stack  stack
	 */
	public static void give(Player player, ItemStack stack) {
		// addItem returns the leftovers that did not fit. Each is dropped at the player's current
		// location.
		player.getInventory().addItem(stack).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
	}
}
