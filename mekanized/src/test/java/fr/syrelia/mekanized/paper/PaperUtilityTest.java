/*
 * Each test starts a server in a JUnit temporary folder through TestServers, places utility
 * machines with TestServers.place and then acts as a joined player. A right click is server.place
 * on the machine's block, a left click is server.hit, and drinking is useItem, with server.tick
 * letting machines run between actions. Results are read back from named machine storages with
 * TestServers.amount and from item stacks with PaperItemResources.amount. Every test stops its
 * server in a finally block, so no state carries over to the next test.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItemResources;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.key.Key;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 17: the utility machines a player meets by hand. */
class PaperUtilityTest {

    /** A bin takes the held stack on a right click and gives it back on a left click; a chargepad under a
     * player charges the held Meka-Tool from its buffer. */
    @Test
    void aBinStoresByClicksAndAChargepadChargesGear(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            // The bin sits at (0, 64, 3); the clicks below aim at that same block, so they reach
            // the bin instead of placing anything.
            final MachineInstance bin = TestServers.place(server, player, "basic_bin", 0, 64, 3);
            player.getInventory().setItemInMainHand(new ItemStack(Material.COBBLESTONE, 10));
            // The right click on the bin's top face moves the whole held stack of 10 into the
            // bin's "items" storage, which leaves the hand empty.
            server.place(player, 0, 64, 3, BlockFace.UP);
            assertEquals(10, TestServers.amount(bin, "items", Key.key("minecraft:cobblestone")));
            assertTrue(player.getInventory().getItemInMainHand().isEmpty());
            // The left click returns all 10 at once, not one item, so the bin's count drops
            // straight to 0.
            server.hit(player, 0, 64, 3, BlockFace.UP);
            assertEquals(0, TestServers.amount(bin, "items", Key.key("minecraft:cobblestone")));
            // Given back into the first free slot: the emptied hand.
            assertEquals(Material.COBBLESTONE, player.getInventory().getItemInMainHand().getType());
            assertEquals(10, player.getInventory().getItemInMainHand().getAmount());

            // The player stands at (0, 64, 0): the pad goes under their feet.
            final MachineInstance pad = TestServers.place(server, player, "chargepad", 0, 63, 0);
            // Energy goes straight into the pad's "energy" storage through an outer transaction;
            // the commit sits inside the try block because try-with-resources closes the
            // transaction when the block ends.
            try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
                pad.context().storage("energy").insert(Energy.type().variant(), 1000, transaction);
                transaction.commit();
            }
            final ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
            player.getInventory().setItemInMainHand(tool);
            // After ten ticks the whole 1000 J has moved: the held tool shows 1000 and the pad 0,
            // so the tool's buffer must take at least 1000 J within those ticks.
            server.tick(10);
            assertEquals(1000, PaperItemResources.amount(player.getInventory().getItemInMainHand(), Energy.KEY));
            assertEquals(0, TestServers.amount(pad, "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** An oredictionificator gives a second, hand-installed pack's {@code c:dusts/osmium} item as the plug-in's
     * osmium dust; an industrial alarm next to a redstone block rings its bell in the world. */
    @Test
    void anOredictionificatorConvertsAPacksDustAndAnAlarmRings(@TempDir final Path folder) throws IOException {
        // The extra pack is written under the temporary folder before the server starts, so it is
        // in place when the server loads its resources; it defines extra:osmium_dust on paper with
        // the c:dusts/osmium tag.
        final Path pack = Files.createDirectories(folder.resolve("plugins/CraftEngine/resources/extra/configuration"));
        Files.writeString(pack.resolve("items.yml"), "items:\n  extra:osmium_dust:\n    material: paper\n"
                + "    settings: { tags: [c:dusts/osmium] }\n");
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance converter = TestServers.place(server, player, "oredictionificator", 0, 64, 3);
            // One unit of the pack's item, turned into a resource variant, is fed into the
            // converter's input.
            TestServers.feed(converter,
                    PaperItems.toResource(PaperItems.itemOf(Key.key("extra:osmium_dust"))).variant(), 1);
            // The alarm stands at (2, 64, 3) and the redstone block at (3, 64, 3), directly next
            // to it on the +x side.
            TestServers.place(server, player, "industrial_alarm", 2, 64, 3);
            server.world().getBlockAt(3, 64, 3).setType(Material.REDSTONE_BLOCK);
            // Two ticks are enough for both checks: the converter puts one plug-in osmium dust in
            // "output", and the world records the bell sound.
            server.tick(2);
            assertEquals(1, TestServers.amount(converter, "output", MekanizedContent.key("dust_osmium")));
            assertTrue(server.world().sounds().contains("minecraft:block.bell.use"));
        } finally {
            server.stop();
        }
    }

    /** A running nutritional liquifier's paste fills an empty canteen right-clicked on it; drinking it feeds. */
    @Test
    void aCanteenFillsAtALiquifier(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance liquifier = TestServers.place(server, player, "nutritional_liquifier", 0, 64, 3);
            // With 40,000 J and 2 cooked beef fed in, one tick is enough to produce 400 of paste.
            TestServers.feed(liquifier, Energy.type().variant(), 40_000);
            TestServers.feed(liquifier, PaperItems.toResource(new ItemStack(Material.COOKED_BEEF)).variant(), 2);
            server.tick(1);
            final Key paste = MekanizedContent.key("fluid/nutritional_paste");
            assertEquals(400, TestServers.amount(liquifier, "paste", paste));
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("canteen")));
            // A right click with the empty canteen on the liquifier drains all 400 of paste into
            // the held canteen.
            server.place(player, 0, 64, 3, BlockFace.UP);
            assertEquals(0, TestServers.amount(liquifier, "paste", paste));
            // Food starts at 14 so that the drink has room to work: it raises food to the 20
            // maximum, and the canteen keeps 100, so drinking used 300 of its 400.
            player.setFoodLevel(14);
            server.useItem(player);
            assertEquals(20, player.getFoodLevel());
            assertEquals(100, PaperItemResources.amount(player.getInventory().getItemInMainHand(), paste));
        } finally {
            server.stop();
        }
    }
}
