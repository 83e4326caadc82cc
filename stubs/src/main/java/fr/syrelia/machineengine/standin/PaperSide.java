// Stand-in for MachineEngine: its Paper listeners (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.item.MachineTool;
import fr.syrelia.machineengine.api.item.ResourceItem;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.paper.MachineInteractions;
import fr.syrelia.machineengine.api.paper.PaperItemBehavior;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.transfer.ResourceHandler;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.WorldPosition;
import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Players meeting machines and items: a right click on a machine goes to the held item's {@link MachineTool}
 * behaviours, the type's {@link MachineInteractions}, fills an item holding a resource from the machine, then opens
 * the menu; left clicks and steps go to the interactions.
 */
public final class PaperSide implements Listener {

    private final Map<UUID, WorldPosition> standingOn = new HashMap<>();

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(final PlayerJoinEvent event) {
        Players.join(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteract(final PlayerInteractEvent event) {
        final Player player = event.getPlayer();
        final ItemStack item = player.getInventory().getItemInMainHand();
        final Block block = event.getClickedBlock();
        final MachineInstance machine = block == null ? null : machine(block);
        final boolean sneaking = player.isSneaking();
        final BlockFace face = block == null ? null : event.getBlockFace();
        final PaperItemBehavior.Use use = new PaperItemBehavior.Use(player, item, block, face, sneaking);
        if (machine != null) {
            final MachineInteractions.Interaction interaction = MachineInteractions.of(machine.type().key());
            final MachineInteractions.Click click = new MachineInteractions.Click(player, machine, block, item, sneaking);
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                event.setCancelled(interaction != null && interaction.attack(click));
                return;
            }
            if (PaperItemBehavior.dispatch(use, behavior -> behavior instanceof MachineTool)
                    || interaction != null && interaction.use(click) || fill(item, machine)
                    || !(sneaking && !item.isEmpty()) && Menus.INSTANCE.open(player, machine.position())) {
                event.setCancelled(true);
                return;
            }
        }
        if (event.getAction() != Action.LEFT_CLICK_BLOCK
                && PaperItemBehavior.dispatch(use, behavior -> !(machine != null && behavior instanceof MachineTool))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onInteractEntity(final PlayerInteractEntityEvent event) {
        final Player player = event.getPlayer();
        if (PaperItemBehavior.dispatchOnEntity(player, player.getInventory().getItemInMainHand(), event.getRightClicked())) {
            event.setCancelled(true);
        }
    }

    /** Each tick: a player who stepped onto a machine block is handed to its type's handler. */
    public void tick() {
        for (final Player player : Bukkit.getOnlinePlayers()) {
            final Block below = player.getLocation().getBlock().getRelative(BlockFace.DOWN);
            final WorldPosition at = WorldPosition.of(below.getWorld().getKey(), below.getX(), below.getY(), below.getZ());
            if (at.equals(standingOn.put(player.getUniqueId(), at))) {
                continue;
            }
            final MachineInstance machine = machine(below);
            final MachineInteractions.Interaction interaction = machine == null ? null
                    : MachineInteractions.of(machine.type().key());
            if (interaction != null) {
                interaction.steppedOn(machine, player);
            }
        }
    }

    /** Fills the item's resources from the machine's storages holding them, up to the item's capacity. */
    private static boolean fill(final ItemStack item, final MachineInstance machine) {
        long filled = 0;
        for (final ResourceItem holder : PaperItemResources.behaviors(item)) {
            for (final StorageDefinition storage : machine.type().storages()) {
                final ResourceHandler handler = machine.context().storage(storage.id());
                for (final StorageView view : handler.views()) {
                    if (!view.isEmpty() && view.variant().type().key().equals(holder.resource())) {
                        try (Transaction transaction = machine.context().transactions().openOuter()) {
                            filled += PaperItemResources.add(item, holder.resource(), handler.extract(view.variant(),
                                    PaperItemResources.capacity(item, holder.resource())
                                            - PaperItemResources.amount(item, holder.resource()), transaction));
                            transaction.commit();
                        }
                    }
                }
            }
        }
        return filled > 0;
    }

    private static @Nullable MachineInstance machine(final Block block) {
        return MachineEngine.get().machineAt(WorldPosition.of(block.getWorld().getKey(), block.getX(), block.getY(),
                block.getZ())).orElse(null);
    }
}
