/*
 * Checks that a powered dimensional stabilizer keeps the Mekanized plugin's tickets on the square
 * of chunks around it, is charged energy for them, and lets them go once broken. Radius and energy
 * are set, the machine is woken, and two ticks let it act before the tickets and stored energy are
 * read; a break and two more ticks must clear them.
 */
package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.ChunkLoaders;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 19: a powered dimensional stabilizer holds tickets on the chunks around it until it is broken. */
class PaperChunkLoadersTest {

    @Test
    void aStabilizerHoldsItsChunksUntilBroken(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            // Block (40, 40) is in chunk (2, 2); radius 1 covers chunks 1 to 3 on both axes.
            final MachineInstance stabilizer = TestServers.place(server, player, "dimensional_stabilizer", 40, 64, 40);
            stabilizer.context().set(ChunkLoaders.RADIUS, "1");
            TestServers.feed(stabilizer, Energy.type().variant(), 100_000);
            // Woken so the next ticks act on the radius and energy just set.
            stabilizer.wake(WakeReason.CONFIG_CHANGED);
            server.tick(2);
            // Tickets are compared as a list, so exactly one holder, the plugin itself, is
            // expected.
            final List<?> mekanized = List.of(Bukkit.getPluginManager().getPlugin("Mekanized"));
            // Chunks (1, 3) and (3, 1) are opposite corners of the 3x3 square around chunk (2, 2);
            // (4, 2) is one chunk past its edge.
            assertEquals(mekanized, List.copyOf(server.world().getPluginChunkTickets(1, 3)));
            assertEquals(mekanized, List.copyOf(server.world().getPluginChunkTickets(3, 1)));
            assertEquals(List.of(), List.copyOf(server.world().getPluginChunkTickets(4, 2)));
            // 500 J a chunk a tick, paid 20 ticks ahead: 9 chunks cost 90 kJ.
            assertEquals(10_000, TestServers.amount(stabilizer, "energy", Energy.KEY));

            server.breakBlock(player, 40, 64, 40);
            server.tick(2);
            // Chunk (2, 2), the stabilizer's own chunk, keeps no ticket after the break.
            assertEquals(List.of(), List.copyOf(server.world().getPluginChunkTickets(2, 2)));
        } finally {
            server.stop();
        }
    }
}
