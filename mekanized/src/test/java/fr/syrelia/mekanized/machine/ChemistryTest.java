/*
 * Places chemistry machines with TestServers' static helpers, feeds them through the top face or
 * puts into named storages, ticks the server and reads their outputs. The separator test runs
 * three setups side by side in one world: a tank above a pipe above a separator, a separator given
 * a brine bucket, and a tank holding an empty bucket fed heavy water. The activator test sets the
 * world time to night, then to day, to check that output depends on daylight.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.MekanizedContent;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static fr.syrelia.mekanized.TestServers.amount;
import static fr.syrelia.mekanized.TestServers.feed;
import static fr.syrelia.mekanized.TestServers.place;
import static fr.syrelia.mekanized.TestServers.put;
import static fr.syrelia.mekanized.TestServers.resource;
import static fr.syrelia.mekanized.TestServers.start;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Chemistry and fluids, the reaction line (jobs 13 and 14). */
class ChemistryTest {

    /**
     * Job 13: a water bucket fills a fluid tank, whose water goes down a pipe into a separator: its 1,000 mB make
     * 1,000 mB of hydrogen and 500 of oxygen. A brine bucket in another separator makes sodium and chlorine; an empty
     * bucket in a tank fills with the heavy water fed in.
     */
    @Test
    void aSeparatorSplitsWaterFromATank(@TempDir final Path folder) throws IOException {
        final StandInServer server = start(folder);
        try {
            final Player player = server.join("Steve");
            // Tank at y 66, pipe at y 65, separator at y 64, all at x 0, z 3: the pipe joins the
            // tank above to the separator below.
            final MachineInstance tank = place(server, player, "basic_fluid_tank", 0, 66, 3);
            place(server, player, "basic_mechanical_pipe", 0, 65, 3);
            final MachineInstance separator = place(server, player, "electrolytic_separator", 0, 64, 3);
            feed(separator, Energy.type().variant(), 100_000);
            // put returns 1, so the tank took the water bucket; its water is what reaches the
            // separator.
            assertEquals(1, put(tank, "bucket_in", PaperItems.toResource(new ItemStack(Material.WATER_BUCKET)).variant(), 1));
            final MachineInstance brine = place(server, player, "electrolytic_separator", 3, 64, 3);
            feed(brine, Energy.type().variant(), 100_000);
            // The brine separator stands at x 3, apart from the pipe at x 0, so it only gets the
            // brine of its own bucket.
            put(brine, "bucket_in", PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("brine_bucket"))).variant(), 1);
            final MachineInstance heavy = place(server, player, "basic_fluid_tank", 6, 64, 3);
            put(heavy, "bucket_in", PaperItems.toResource(new ItemStack(Material.BUCKET)).variant(), 1);
            // 1,000 mB of heavy water through the top face is what fills the empty bucket put in
            // before.
            feed(heavy, resource("fluid/heavy_water"), 1_000);
            // One run of 260 ticks is shared by all three setups before any output is read.
            server.tick(260);
            assertEquals(100, amount(brine, "output", MekanizedContent.key("sodium")));
            assertEquals(100, amount(brine, "output", MekanizedContent.key("chlorine")));
            assertEquals(1, amount(heavy, "bucket_out", MekanizedContent.key("heavy_water_bucket")));
            // Hydrogen and oxygen come out 2 to 1: 1,000 mB against 500 mB.
            assertEquals(1_000, amount(separator, "output", MekanizedContent.key("hydrogen")));
            assertEquals(500, amount(separator, "output", MekanizedContent.key("oxygen")));
            // The emptied water bucket is returned to bucket_out as a plain vanilla bucket.
            assertEquals(1, amount(tank, "bucket_out", Material.BUCKET.getKey()));
        } finally {
            server.stop();
        }
    }

    /** Job 14: a solar neutron activator turns nuclear waste into polonium by day only; another, lithium into tritium. */
    @Test
    void aNeutronActivatorRunsInSunlight(@TempDir final Path folder) throws IOException {
        final StandInServer server = start(folder);
        try {
            // 18,000 is midnight in Minecraft's day of 24,000 ticks, so both activators start in
            // the dark.
            server.world().setTime(18_000);
            final Player player = server.join("Steve");
            final MachineInstance activator = place(server, player, "solar_neutron_activator", 0, 64, 3);
            final MachineInstance lithium = place(server, player, "solar_neutron_activator", 3, 64, 3);
            // Each put returns the 100 it took; neither activator is fed energy.
            assertEquals(100, put(activator, "input", resource("nuclear_waste"), 100));
            assertEquals(100, put(lithium, "input", resource("lithium"), 100));
            // 20 ticks of night and no polonium yet.
            server.tick(20);
            assertEquals(0, amount(activator, "output", MekanizedContent.key("polonium")));
            // 1,000 is morning, so the sun is up for the next 45 ticks.
            server.world().setTime(1_000);
            server.tick(45);
            assertEquals(10, amount(activator, "output", MekanizedContent.key("polonium")));
            // The lithium activator also sat through the night, so its 100 tritium was all made in
            // those 45 ticks of daylight.
            assertEquals(100, amount(lithium, "output", MekanizedContent.key("tritium")));
        } finally {
            server.stop();
        }
    }
}
