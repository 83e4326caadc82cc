/*
 * Tests for Mekanized's portable items (cardboard box, portable teleporter) and for withdrawing
 * items through a QIO dashboard, each run on a server from TestServers.start in a temporary
 * folder. Worlds are arranged through Bukkit block calls and machine contexts, then player actions
 * (server.place for a click on a block face, useItem, click, dispatch) run, with ticks in between
 * for machine handlers. The held helper finds an item in the player's inventory by its Mekanized
 * key, wherever it landed. Each test stops its server in a finally block.
 */
package fr.syrelia.mekanized.paper.automation;

import static fr.syrelia.mekanized.TestServers.place;
import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.AutomationMachines;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import net.kyori.adventure.key.Key;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Job 27: the portable items, and the QIO dashboard's withdrawals (issue 11). */
class PaperAutomationTest {

    /** A cardboard box sneak-used on a chest packs it with its contents; the full box unpacks it elsewhere. */
    @Test
    void aCardboardBoxMovesAChest(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            // A single chest at (0, 64, 3) gets 7 diamonds in slot 5, which is checked again after
            // the move.
            server.world().getBlockAt(0, 64, 3).setType(Material.CHEST);
            ((Container) server.world().getBlockAt(0, 64, 3).getState(false)).getInventory().setItem(5, new ItemStack(Material.DIAMOND, 7));
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("cardboard_box")));
            // Sneaking makes the click pack the chest. It is turned off again before the next
            // click, so the unpacking click is a plain use.
            player.setSneaking(true);
            server.place(player, 0, 64, 3, BlockFace.UP);
            player.setSneaking(false);
            assertEquals(Material.AIR, server.world().getBlockAt(0, 64, 3).getType());
            // Packing leaves a cardboard_box_storage item in the inventory; held finds it by id in
            // any slot and puts it in the hand.
            player.getInventory().setItemInMainHand(held(player, "cardboard_box_storage"));
            server.world().getBlockAt(4, 63, 3).setType(Material.STONE);
            // The click hits the top face of the stone at (4, 63, 3), so the chest is unpacked one
            // block up at (4, 64, 3), where slot 5 must again hold the 7 diamonds.
            server.place(player, 4, 63, 3, BlockFace.UP);
            assertEquals(new ItemStack(Material.DIAMOND, 7),
                    ((Container) server.world().getBlockAt(4, 64, 3).getState(false)).getInventory().getItem(5));

            // A double chest's left half packs its own slots: the right half, whose slots come first, keeps its items.
            server.world().getBlockAt(0, 64, 6).setBlockData(Bukkit.createBlockData("chest[facing=north,type=left]"), false);
            server.world().getBlockAt(1, 64, 6).setBlockData(Bukkit.createBlockData("chest[facing=north,type=right]"), false);
            ((Container) server.world().getBlockAt(0, 64, 6).getState(false)).getInventory().setItem(3, new ItemStack(Material.EMERALD, 2));
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("cardboard_box")));
            player.setSneaking(true);
            // The player is still sneaking from the line above, so this click packs the left half
            // only.
            server.place(player, 0, 64, 6, BlockFace.UP);
            assertEquals(new ItemStack(Material.EMERALD, 2),
                    ((Container) server.world().getBlockAt(1, 64, 6).getState(false)).getInventory().getItem(3));
        } finally {
            server.stop();
        }
    }

    /** A portable teleporter on a frequency moves its holder onto the formed teleporter of that frequency. */
    @Test
    void aPortableTeleporterReachesItsTeleporter(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            // The teleporter is the bottom centre at (20, 64, 0). Frames fill x 19 and x 21 from y
            // 64 to 67, and one more caps (20, 67, 0), which leaves a two-block opening at y 65
            // and 66.
            final MachineInstance teleporter = place(server, player, "teleporter", 20, 64, 0);
            for (int dy = 0; dy <= 3; dy++) {
                place(server, player, "teleporter_frame", 19, 64 + dy, 0);
                place(server, player, "teleporter_frame", 21, 64 + dy, 0);
            }
            place(server, player, "teleporter_frame", 20, 67, 0);
            // The frequency is written straight into the machine context, then a CONFIG_CHANGED
            // wake makes the teleporter act on the change.
            teleporter.context().set(AutomationMachines.FREQUENCY, "home");
            teleporter.wake(WakeReason.CONFIG_CHANGED);
            final ItemStack portable = PaperItems.itemOf(MekanizedContent.key("portable_teleporter"));
            PaperItemResources.add(portable, Energy.KEY, 10_000);
            player.getInventory().setItemInMainHand(portable);
            // The command gives the held portable teleporter the frequency "home"; the tick after
            // it lets the command's handler run before the item is used.
            server.dispatch(player, "mekanized frequency home");
            server.tick(1);
            server.useItem(player);
            // The holder lands at the centre of the block just above the teleporter: x 20.5, y 65
            // (one above 64), z 0.5.
            assertEquals(new Location(server.world(), 20.5, 65, 0.5), player.getLocation());
            // A single teleport costs 1,200 J, so the 10,000 J buffer drops to 8,800.
            assertEquals(10_000 - 1_200, PaperItemResources.amount(player.getInventory().getItemInMainHand(), Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** Issue 11: an entry with no icon keeps its slot, so clicking the next slot withdraws the next item. */
    @Test
    void theDashboardWithdrawsTheClickedItem(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance array = place(server, player, "qio_drive_array", 0, 64, 3);
            final MachineInstance dashboard = place(server, player, "qio_dashboard", 2, 64, 3);
            // The array and the dashboard share the frequency "base", which is how the dashboard
            // can see the array's items.
            array.context().set(AutomationMachines.FREQUENCY, "base");
            dashboard.context().set(AutomationMachines.FREQUENCY, "base");
            try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
                // The drive is inserted in the same committed transaction as the items, so the
                // array has storage for the 10 retired items and the 5 diamonds.
                array.context().storage("drives").insert(PaperItems.toResource(
                        PaperItems.itemOf(MekanizedContent.key("qio_drive_base"))).variant(), 1, transaction);
                // An item no pack defines any more: it has no icon, and the most stored comes first.
                array.context().storage("items").insert(Items.variant(Key.key("mekanized:retired_item")), 10, transaction);
                array.context().storage("items").insert(Items.variant(Key.key("minecraft:diamond")), 5, transaction);
                transaction.commit();
            }
            // Storages were filled directly, so a RESOURCE_INSERTED wake and a tick let the array
            // pick up the new contents.
            array.wake(WakeReason.RESOURCE_INSERTED);
            server.tick(1);
            player.getInventory().setItemInMainHand(null);
            // The right click with an empty hand opens the dashboard at (2, 64, 3).
            server.place(player, 2, 64, 3, BlockFace.UP);
            // Slot 0 holds the iconless retired item, which comes first with 10 stored against the
            // diamonds' 5, so slot 1 must be the diamonds.
            server.click(player, 1);
            server.tick(2);
            // The sum covers every non-null stack, because the withdrawn diamonds may land in any
            // slot; it must come to all 5.
            assertEquals(5, Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                    .filter(stack -> stack.getType() == Material.DIAMOND).mapToInt(ItemStack::getAmount).sum());
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the first non-null stack whose id equals the Mekanized key for item; orElseThrow
     * makes the test fail if no such stack exists.
     */
    private static ItemStack held(final Player player, final String item) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(stack -> PaperItems.idOf(stack).equals(MekanizedContent.key(item))).findFirst().orElseThrow();
    }
}
