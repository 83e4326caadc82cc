package fr.syrelia.mekanized.paper.command;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.Multiblocks;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.AutomationMachines;
import fr.syrelia.mekanized.paper.ItemData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Jobs 5 to 9: /mekanized, frequency, build, radiation, test and check-* typed on the console or by a player. */
class MekanizedCommandsTest {

    @TempDir
    Path folder;

    /** Job 5: /mekanized answers its usage; frequency sets the machine looked at, or the held portable item. */
    @Test
    void usageAndFrequency() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            server.dispatch(server.console(), "mekanized");
            server.dispatch(server.console(), "mekanized frequency alpha");
            assertEquals(List.of("Usage: /mekanized <frequency|build|radiation|test|check-...>",
                    "Only players can use this command."), server.console().messages());

            // Standing at spawn facing south, the player looks at the teleporter two blocks ahead at eye height.
            final StandInPlayer player = server.join("Steve");
            final MachineInstance teleporter = TestServers.place(server, player, "teleporter", 0, 65, 2);
            server.dispatch(player, "mekanized frequency alpha");
            server.tick(1);
            assertEquals("alpha", teleporter.context().get(AutomationMachines.FREQUENCY));

            // Turned away from it, holding a portable teleporter: the item takes the frequency.
            player.teleportAsync(new Location(server.world(), 0.5, 64, 0.5, 180, 0));
            player.getInventory().setItemInMainHand(PaperItems.itemOf(MekanizedContent.key("portable_teleporter")));
            server.dispatch(player, "mekanized frequency beta");
            server.tick(1);
            assertEquals("beta", ItemData.getString(player.getInventory().getItemInMainHand(), ItemData.Field.FREQUENCY));
            assertEquals("alpha", teleporter.context().get(AutomationMachines.FREQUENCY));
            assertEquals(List.of("Frequency set to alpha", "Frequency of the item set to beta"),
                    player.messages());
        } finally {
            server.stop();
        }
    }

    @Test
    void buildsATurbineThatFormsAndRefusesToBuildOverIt() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            run(server, "mekanized build turbine 0 64 0", "mekanized build turbine 0 64 0");
            // The whole 5x7x5 box formed, anchored at its lowest corner.
            final MultiblockStructure turbine = Multiblocks.containing(at(server, 1, 65, 0));
            assertEquals(at(server, 0, 64, 0), turbine.anchor());
            assertEquals(5 * 7 * 5, turbine.volume());
            // Each rotor gets its two blades.
            assertEquals(2, TestServers.amount(MachineEngine.get().machineAt(at(server, 2, 66, 2)).orElseThrow(),
                    "blades", MekanizedContent.key("turbine_blade")));
            assertEquals(List.of("mekanized build: turbine built at 0 64 0",
                    "mekanized build: the space is not empty at 0 64 0"), server.console().messages());
        } finally {
            server.stop();
        }
    }

    @Test
    void releasesListsSourcesAndSetsADose() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            server.join("Alex");
            run(server, "mekanized radiation add 2", "mekanized radiation add 0.5", "mekanized radiation sources",
                    "mekanized radiation dose Alex set 1.5", "mekanized radiation dose Alex");
            assertEquals(List.of("Released 2.00 Sv/h at 0 64 0.", "Released 500.00 mSv/h at 0 64 0.",
                    "1 radiation source(s), strongest first:", "  minecraft:overworld 0 64 0: 2.50 Sv/h",
                    "Alex's radiation dose is now 1.50 Sv", "Alex's radiation dose: 1.50 Sv"),
                    server.console().messages());

            // 4 mSv/h here reads as the low level it is (green).
            run(server, "mekanized radiation clear", "mekanized radiation add 0.004");
            final List<Component> read = new ArrayList<>();
            server.dispatch(new CommandSender() {
                @Override
                public String getName() {
                    return "Reader";
                }

                @Override
                public void sendMessage(final String message) {
                }

                @Override
                public void sendMessage(final @NotNull Component message) {
                    read.add(message);
                }

                @Override
                public void sendActionBar(final @NotNull Component message) {
                }

                @Override
                public boolean hasPermission(final String permission) {
                    return true;
                }
            }, "mekanized radiation level");
            server.tick(1);
            assertEquals(NamedTextColor.GREEN, read.getFirst().children().getFirst().color());
        } finally {
            server.stop();
        }
    }

    @Test
    void testCommandsLogWhatTheMachinesMade() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final List<String> log = TestServers.log(server);
            run(server, "mekanized test 10 64 10", "mekanized test-chemistry 20 64 20");
            server.tick(600);
            assertTrue(log.contains("mekanized test: 2 osmium dust (expected 2), 10000 J left (expected 10000)"), log::toString);
            final String chemistry = log.stream().filter(line -> line.startsWith("mekanized test-chemistry")).findFirst().orElseThrow();
            assertTrue(chemistry.contains("1000 mB hydrogen") && chemistry.contains("500 mB oxygen"), chemistry);
        } finally {
            server.stop();
        }
    }

    @Test
    void checksObserveWhatTheyExpect() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final List<String> log = TestServers.log(server);
            run(server, "mekanized check-block-options 0 64 0", "mekanized check-upgrades 0 64 10",
                    "mekanized check-station 0 64 20", "mekanized check-modules", "mekanized check-item-data");
            server.tick(120);
            final String all = String.join("\n", log);
            assertTrue(all.contains("charge-per-tick 51200 (shipped: 4096, 4000, 51200)")
                    && all.contains("bin capacity 4096, energy cube out rate 4000,"), all);
            // Each "<value> (expected <value>" printed has the same value on both sides (words may follow the
            // value, as in "3 rows (expected 3: ...").
            final Pattern same = Pattern.compile("(\\[[^]]*]|'[^']*'|[\\w:/]+(?: [\\w:/]+)*?)(?: \\w+){0,2} \\(expected \\1[,):]");
            assertEquals(28, same.matcher(all).results().count(), all);
            // The two told in words: four times the capacity, and the lore.
            assertTrue(all.contains("capacity 16000000 then 64000000 (expected x4)"), all);
            assertTrue(all.contains("Silk touch unit") && all.contains(" 7,000 / 16,000,000 J"), all);
            assertEquals(30, all.split("\\(expected ", -1).length - 1);
        } finally {
            server.stop();
        }
    }

    /** Jobs 6 and 7's error paths: bad or missing arguments on the console, refusals to a player without rights. */
    @Test
    void badArgumentsAndRefusals() throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final StandInPlayer alex = server.join("Alex");
            // The console has no dose of its own; a name must be online; set takes no negative, add no NaN, an
            // unknown action is refused; add never takes a dose below 0. A negative, infinite or NaN release does not
            // parse.
            run(server, "mekanized radiation dose", "mekanized radiation dose Nobody",
                    "mekanized radiation dose Alex set -1", "mekanized radiation dose Alex add NaN",
                    "mekanized radiation dose Alex double 2", "mekanized radiation dose Alex set 2",
                    "mekanized radiation dose Alex add -5", "mekanized build", "mekanized radiation -1",
                    "mekanized radiation add Infinity", "mekanized radiation add NaN", "mekanized radiation sources");
            final String usage = "Usage: /mekanized radiation dose [<player> [set <Sv> | add <Sv> | clear]]";
            final List<String> console = server.console().messages();
            assertEquals(List.of(usage, "Nobody is not online.", usage, usage, usage, "Alex's radiation dose is now 2.00 Sv",
                    "Alex's radiation dose is now 0.00 nSv", "Usage: /mekanized build <dynamic_tank|induction_matrix|"
                            + "thermal_evaporation|boiler|turbine|fission_reactor|fusion_reactor|sps|teleporter> [<x y z>]"
                            + " [world]"), console.subList(0, 8));
            assertFalse(console.get(8).startsWith("Released"), console.get(8));
            assertTrue(console.get(9).startsWith("Expected double") && console.get(10).startsWith("Expected double"));
            assertEquals("0 radiation source(s).", console.get(11));

            // A player may read the level and their own dose, but neither release nor change a dose.
            for (final String line : List.of("level", "dose", "5", "dose Alex set 3", "dose Alex clear")) {
                server.dispatch(alex, "mekanized radiation " + line);
                server.tick(1);
            }
            assertEquals(List.of("Radiation here: 100.00 nSv/h", "Your radiation dose: 0.00 nSv", "You may not do that.",
                    "You may not do that.", "You may not do that."), alex.messages());
        } finally {
            server.stop();
        }
    }

    /** Types the lines on the console, each ticked once (the handlers run on the next tick). */
    private static void run(final StandInServer server, final String... lines) {
        for (final String line : lines) {
            server.dispatch(server.console(), line);
            server.tick(1);
        }
    }

    private static WorldPosition at(final StandInServer server, final int x, final int y, final int z) {
        return WorldPosition.of(server.world().getKey(), x, y, z);
    }
}
