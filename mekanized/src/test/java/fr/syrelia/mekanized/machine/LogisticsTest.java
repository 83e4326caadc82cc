package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.MekanizedContent;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static fr.syrelia.mekanized.TestServers.amount;
import static fr.syrelia.mekanized.TestServers.feed;
import static fr.syrelia.mekanized.TestServers.place;
import static fr.syrelia.mekanized.TestServers.put;
import static fr.syrelia.mekanized.TestServers.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Factories and the item line (jobs 11 and 16). */
class LogisticsTest {

    /**
     * Job 11: three ores fed into a basic enriching factory spread over its three lanes and enrich together; 24 dust
     * in a combining factory of each tier spread in whole runs of 8 and all combine.
     */
    @Test
    void aFactoryRunsItsLanesTogether(@TempDir final Path folder) throws IOException {
        final StandInServer server = start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance factory = place(server, player, "basic_enriching_factory", 0, 64, 3);
            feed(factory, Energy.type().variant(), 60_000);
            assertEquals(3, feed(factory, PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("osmium_ore"))).variant(), 3));
            final String[] tiers = {"basic", "advanced", "elite", "ultimate"};
            final MachineInstance[] combining = new MachineInstance[tiers.length];
            for (int tier = 0; tier < tiers.length; tier++) {
                combining[tier] = place(server, player, tiers[tier] + "_combining_factory", 3 + 2 * tier, 64, 3);
                feed(combining[tier], Energy.type().variant(), 100_000);
                put(combining[tier], "extra", PaperItems.toResource(new ItemStack(Material.COBBLESTONE)).variant(), 3);
                put(combining[tier], "input", PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("dust_osmium"))).variant(), 24);
            }
            // One lane alone would need 600 ticks for the three ores.
            server.tick(205);
            assertEquals(6, amount(factory, "output", MekanizedContent.key("dust_osmium")));
            for (final MachineInstance each : combining) {
                assertEquals(3, amount(each, "output", MekanizedContent.key("osmium_ore")));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Job 16: a sorter filtering osmium ore takes the ore, not the cobblestone, from the chest behind onto a
     * transporter; one with no filter pushes what it takes into the chest in front.
     */
    @Test
    void aSorterMovesFilteredItemsForward(@TempDir final Path folder) throws IOException {
        final StandInServer server = start(folder);
        try {
            final Player player = server.join("Steve");
            // Placed by a player looking south: the sorter's front is north (z 4), its back south (z 6).
            server.world().getBlockAt(0, 64, 6).setType(Material.CHEST);
            final Inventory chest = ((Container) server.world().getBlockAt(0, 64, 6).getState(false)).getInventory();
            chest.addItem(new ItemStack(Material.COBBLESTONE, 5), PaperItems.itemOf(MekanizedContent.key("osmium_ore")).asQuantity(3));
            final MachineInstance sorter = place(server, player, "logistical_sorter", 0, 64, 5);
            put(sorter, "filter", PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("osmium_ore"))).variant(), 1);
            place(server, player, "basic_logistical_transporter", 0, 64, 4);
            final MachineInstance chamber = place(server, player, "enrichment_chamber", 0, 64, 3);
            server.world().getBlockAt(2, 64, 6).setType(Material.CHEST);
            server.world().getBlockAt(2, 64, 4).setType(Material.CHEST);
            ((Container) server.world().getBlockAt(2, 64, 6).getState(false)).getInventory()
                    .addItem(new ItemStack(Material.GOLD_INGOT, 7));
            place(server, player, "logistical_sorter", 2, 64, 5);
            server.tick(12);
            assertEquals(3, amount(chamber, "input", MekanizedContent.key("osmium_ore")));
            assertEquals(new ItemStack(Material.COBBLESTONE, 5), chest.getItem(0));
            assertNull(chest.getItem(1));
            assertEquals(new ItemStack(Material.GOLD_INGOT, 7),
                    ((Container) server.world().getBlockAt(2, 64, 4).getState(false)).getInventory().getItem(0));
        } finally {
            server.stop();
        }
    }
}
