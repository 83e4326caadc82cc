package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineAction;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.ResourceStack;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.kyori.adventure.key.Key;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static fr.syrelia.mekanized.TestServers.amount;
import static fr.syrelia.mekanized.TestServers.feed;
import static fr.syrelia.mekanized.TestServers.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Machines a player places run on the server's ticks (jobs 10, 12 and 15). */
class PlacedMachinesTest {

    /** Job 15: a fuelwood heater whose heat has nowhere to go keeps the burn it bought instead of eating more fuel. */
    @Test
    void aFullFuelwoodHeaterKeepsItsFuel(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final MachineInstance heater = place(server, server.join("Steve"), "fuelwood_heater", 0, 64, 3);
            try (Transaction transaction = MachineEngine.get().transactions().openOuter()) {
                heater.context().storage("heat").insert(MachineEngine.get().registries().registry(Registries.RESOURCE_TYPE)
                        .get(MekanizedContent.key("heat")).orElseThrow().variant(), 100_000, transaction);
                transaction.commit();
            }
            feed(heater, PaperItems.toResource(new ItemStack(Material.COAL, 2)).variant(), 2);
            server.tick(60);
            assertEquals(1, amount(heater, "fuel", Key.key("minecraft:coal")));
            assertEquals(1600L, heater.context().get(EnergyBehaviors.BURN));
        } finally {
            server.stop();
        }
    }

    /** Job 10: a chamber on redstone from its energy slot, sped up by upgrades, ejects its dust into a smelter. */
    @Test
    void anUpgradedChamberEjectsIntoASmelter(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance chamber = place(server, player, "enrichment_chamber", 0, 64, 3);
            final MachineInstance smelter = place(server, player, "energized_smelter", 1, 64, 3);
            TestServers.put(chamber, "energy_slot", PaperItems.toResource(new ItemStack(Material.REDSTONE, 2)).variant(), 2);
            chamber.runAction("upgrade", new MachineAction.Click(player.getUniqueId(), MachineAction.ClickKind.LEFT, 0,
                    new ResourceStack(PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("upgrade_speed"))).variant(), 8)));
            chamber.context().set(EjectBehavior.EJECT, true);
            feed(chamber, PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("osmium_ore"))).variant(), 1);
            // 200 ticks at 50 J a tick without upgrades; 8 speed upgrades make it 20 ticks at 498 J.
            server.tick(22);
            assertEquals(2, amount(smelter, "input", MekanizedContent.key("dust_osmium")));
            assertEquals(20_000 - 20 * 498, amount(chamber, "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** Job 12: a heat generator burns coal into energy, which a basic energy cube passes on to a crusher. */
    @Test
    void aHeatGeneratorPowersACrusherThroughACube(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance crusher = place(server, player, "crusher", 0, 64, 3);
            // Its front (north) toward the crusher, its back toward the generator.
            final MachineInstance cube = place(server, player, "basic_energy_cube", 0, 64, 4);
            final MachineInstance generator = place(server, player, "heat_generator", 0, 64, 5);
            feed(generator, PaperItems.toResource(new ItemStack(Material.COAL)).variant(), 1);
            server.tick(50);
            // 50 ticks of the coal's burn at 200 J a tick, nearly all of it already in the crusher.
            assertEquals(10_000, amount(crusher, "energy", Energy.KEY) + amount(cube, "energy", Energy.KEY)
                    + amount(generator, "energy", Energy.KEY));
            assertTrue(amount(crusher, "energy", Energy.KEY) >= 9_000);
            assertEquals(0, amount(generator, "fuel", Key.key("minecraft:coal")));
        } finally {
            server.stop();
        }
    }

    /**
     * Job 12: by day a solar generator under open sky makes energy, one under stone nothing; a bio generator burns an
     * item that a second, hand-installed pack tags {@code c:fuels/bio}.
     */
    @Test
    void solarGeneratorsNeedTheSkyAndBioGeneratorsAPacksFuel(@TempDir final Path folder) throws IOException {
        final Path pack = Files.createDirectories(folder.resolve("plugins/CraftEngine/resources/extra/configuration"));
        Files.writeString(pack.resolve("items.yml"), "items:\n  extra:mash:\n    material: paper\n"
                + "    settings: { tags: [c:fuels/bio] }\n");
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance open = place(server, player, "solar_generator", 0, 64, 3);
            final MachineInstance covered = place(server, player, "solar_generator", 2, 64, 3);
            server.world().getBlockAt(2, 65, 3).setType(Material.STONE);
            final MachineInstance generator = place(server, player, "bio_generator", 4, 64, 3);
            feed(generator, PaperItems.toResource(PaperItems.itemOf(Key.key("extra:mash"))).variant(), 1);
            server.tick(30);
            assertTrue(amount(open, "energy", Energy.KEY) > 0);
            assertEquals(0, amount(covered, "energy", Energy.KEY));
            assertEquals(0, amount(generator, "fuel", Key.key("extra:mash")));
            assertTrue(amount(generator, "energy", Energy.KEY) > 0);
        } finally {
            server.stop();
        }
    }

    /** Job 12: a basic energy cube that filled a crusher and slept wakes as the crusher uses its energy. */
    @Test
    void aCubeKeepsACrusherRunning(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance crusher = place(server, player, "crusher", 0, 64, 3);
            final MachineInstance cube = place(server, player, "basic_energy_cube", 0, 64, 4);
            TestServers.put(cube, "energy", Energy.type().variant(), 1_000_000);
            server.tick(20);
            // 20,000 J, the crusher's fill, pays for 2 of the 4 ingots.
            feed(crusher, PaperItems.toResource(PaperItems.itemOf(MekanizedContent.key("ingot_osmium"))).variant(), 4);
            server.tick(805);
            assertEquals(4, amount(crusher, "output", MekanizedContent.key("dust_osmium")));
        } finally {
            server.stop();
        }
    }

    /** Job 15: an elite conductor line moves its full 160,000 J a tick; the heaters' fuel ports refuse heat. */
    @Test
    void anEliteConductorMovesItsFullRate(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            server.dispatch(server.console(), "mekanized build boiler 0 64 0");
            server.tick(1);
            // From the boiler's valve at 1 65 0, north to the heaters either side of the line's end.
            place(server, player, "elite_thermodynamic_conductor", 1, 65, -1);
            place(server, player, "elite_thermodynamic_conductor", 1, 65, -2);
            final MachineInstance west = place(server, player, "fuelwood_heater", 0, 65, -2);
            final MachineInstance east = place(server, player, "fuelwood_heater", 2, 65, -2);
            TestServers.put(west, "heat", TestServers.resource("heat"), 100_000);
            TestServers.put(east, "heat", TestServers.resource("heat"), 100_000);
            server.tick(1);
            final Key heat = MekanizedContent.key("heat");
            assertEquals(200_000 - 160_000, amount(west, "heat", heat) + amount(east, "heat", heat));
        } finally {
            server.stop();
        }
    }

    /** Job 15: a resistive heater powered through a cable turns 100 J a tick into heat, once a second. */
    @Test
    void aResistiveHeaterTurnsEnergyIntoHeat(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance heater = place(server, player, "resistive_heater", 0, 64, 3);
            place(server, player, "basic_universal_cable", 0, 64, 4);
            place(server, player, "creative_energy_cube", 0, 64, 5);
            // It wakes on ticks 1 (no energy yet), 21 and 41, each time turning 20 ticks' worth.
            server.tick(50);
            assertEquals(4_000, amount(heater, "heat", MekanizedContent.key("heat")));
        } finally {
            server.stop();
        }
    }
}
