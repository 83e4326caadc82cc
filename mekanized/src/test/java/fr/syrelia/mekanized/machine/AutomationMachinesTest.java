/*
 * Places automation machines through TestServers, feeds them energy, sets a value on the machine's
 * context and wakes it with CONFIG_CHANGED, then ticks the server and checks the world, the player
 * and the storages. The miner test checks that the ore block turns to air, its item lands in the
 * output and 2,000 J is spent. The teleporter test builds two identical frames 10 blocks apart on
 * one frequency, moves the player into the first and checks where they end up and what the sender
 * paid.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.key.Key;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 18: the digital miner and the teleporter, as placed by a player and run by the server. */
class AutomationMachinesTest {

    /** A running miner breaks the ore under it into its output for 2 kJ. */
    @Test
    void aDigitalMinerMinesOreIntoItsOutput(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            // The ore is set before the miner is placed, so it is already in the world when the
            // miner starts.
            server.world().getBlockAt(2, 68, 3).setType(Material.IRON_ORE);
            final MachineInstance miner = TestServers.place(server, server.join("Steve"), "digital_miner", 0, 70, 0);
            // 10,000 J in and 8,000 J left afterwards: the one ore costs 10,000 − 8,000 = 2,000 J.
            TestServers.feed(miner, Energy.type().variant(), 10_000);
            // The menu's "running" lever.
            miner.context().set(AutomationMachines.RUNNING, true);
            // The wake comes after the set, so the machine is woken with the new value already in
            // its context.
            miner.wake(WakeReason.CONFIG_CHANGED);
            server.tick(2);
            assertEquals(Material.AIR, server.world().getBlockAt(2, 68, 3).getType());
            assertEquals(1, TestServers.amount(miner, "output", Key.key("minecraft:iron_ore")));
            assertEquals(8_000, TestServers.amount(miner, "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }

    /** A player stepping onto a framed teleporter lands on the other one of its frequency, 10 blocks off, for 1,100 J. */
    @Test
    void aTeleporterSendsAPlayerToItsPeer(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance[] teleporters = new MachineInstance[2];
            for (int i = 0; i < 2; i++) {
                // The two teleporters stand at z = 10 and z = 20, the 10 blocks the test expects
                // the player to travel.
                final int z = 10 + 10 * i;
                // Columns of frame blocks at x = -1 and x = 1 from y 64 to 67, four blocks each.
                for (int y = 64; y < 68; y++) {
                    TestServers.place(server, player, "teleporter_frame", -1, y, z);
                    TestServers.place(server, player, "teleporter_frame", 1, y, z);
                }
                // The top of the frame at y 67 closes the opening above the teleporter at y 64,
                // leaving x = 0, y 65 to 66 free for the player.
                TestServers.place(server, player, "teleporter_frame", 0, 67, z);
                teleporters[i] = TestServers.place(server, player, "teleporter", 0, 64, z);
                // Both teleporters get the frequency "home", which is what pairs them as peers.
                teleporters[i].context().set(AutomationMachines.FREQUENCY, "home");
                teleporters[i].wake(WakeReason.CONFIG_CHANGED);
            }
            // Only the first teleporter is fed; its 5,000 J less the 1,100 J of one trip gives the
            // 3,900 J checked below.
            TestServers.feed(teleporters[0], Energy.type().variant(), 5_000);
            server.tick(1);
            // The block centre at y 65 inside the first frame, right above the teleporter at (0,
            // 64, 10).
            player.teleportAsync(new Location(server.world(), 0.5, 65, 10.5));
            server.tick(2);
            // 20 is the second teleporter's z, so the player arrived at the peer.
            assertEquals(20, player.getLocation().getBlockZ());
            assertEquals(3_900, TestServers.amount(teleporters[0], "energy", Energy.KEY));
        } finally {
            server.stop();
        }
    }
}
