// Stand-in for MachineEngine: placed and broken blocks become and stop being machines (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.world.Direction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import net.kyori.adventure.key.Key;
import net.momirealms.craftengine.bukkit.api.event.CustomBlockBreakEvent;
import net.momirealms.craftengine.bukkit.api.event.CustomBlockPlaceEvent;
import net.momirealms.craftengine.core.block.CustomBlock;
import net.momirealms.craftengine.standin.Packs;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.jetbrains.annotations.Nullable;

/** A placed block whose id is a machine (or transport) type becomes one, facing its placer; removing it removes it. */
final class BlockListener implements Listener {

    @EventHandler(priority = EventPriority.MONITOR)
    public void onCustomPlace(final CustomBlockPlaceEvent event) {
        final CustomBlock block = Packs.block(event.id());
        MachineRuntime.place(position(event.bukkitBlock()), Key.key(event.id().namespace(), event.id().value()),
                facing(event.getPlayer()), block == null ? OptionMap.EMPTY : new OptionMap(block.options()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCustomBreak(final CustomBlockBreakEvent event) {
        MachineRuntime.remove(position(event.bukkitBlock()));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(final BlockPlaceEvent event) {
        MachineRuntime.place(position(event.getBlock()), event.getBlock().getType().getKey(),
                facing(event.getPlayer()), OptionMap.EMPTY);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(final BlockBreakEvent event) {
        MachineRuntime.remove(position(event.getBlock()));
    }

    private static WorldPosition position(final Block block) {
        return WorldPosition.of(block.getWorld().getKey(), block.getX(), block.getY(), block.getZ());
    }

    /** Opposite to where the player looks (yaw 0 looks south). */
    private static Direction facing(final @Nullable Player player) {
        if (player == null) {
            return Direction.NORTH;
        }
        return switch (Math.round(player.getLocation().getYaw() / 90f) & 3) {
            case 0 -> Direction.NORTH;
            case 1 -> Direction.EAST;
            case 2 -> Direction.SOUTH;
            default -> Direction.WEST;
        };
    }
}
