package fr.syrelia.mekanized.paper.persist;

import fr.syrelia.mekanized.TestServers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 4: a radiation source and a teleporter are written to the data folder and come back after a stop and a start. */
class SaveAndRestoreTest {

    @Test
    void aSourceAndATeleporterComeBackAfterARestart(@TempDir final Path folder) throws Exception {
        StandInServer server = TestServers.start(folder);
        server.dispatch(server.console(), "mekanized radiation add 5");
        // Standing at spawn facing south, the player looks at the teleporter two blocks ahead at eye height.
        final Player player = server.join("Alex");
        TestServers.place(server, player, "teleporter", 0, 65, 2);
        server.dispatch(player, "mekanized frequency alpha");
        server.tick(60);
        server.stop();

        final Path data = folder.resolve("plugins/Mekanized");
        assertEquals("minecraft:overworld|0|64|0|4.92537438\n", Files.readString(data.resolve("radiation.txt")));
        assertEquals("alpha|minecraft:overworld|0|65|2|false\n", Files.readString(data.resolve("teleporters.txt")));

        // A bad last line ends that file's read without stopping the plug-in. A new server in the same folder, with fresh
        // plug-in classes: the source is back, and the teleporter is among those written when another one joins.
        Files.writeString(data.resolve("radiation.txt"), "minecraft:overworld|x|64|0|1.0\n", StandardOpenOption.APPEND);
        server = TestServers.start(folder);
        server.dispatch(server.console(), "mekanized radiation sources");
        assertEquals(List.of("1 radiation source(s), strongest first:", "  minecraft:overworld 0 64 0: 4.93 Sv/h"),
                server.console().messages());
        final Player again = server.join("Alex");
        TestServers.place(server, again, "teleporter", 0, 65, 3);
        server.dispatch(again, "mekanized frequency beta");
        server.tick(20);
        server.stop();
        assertEquals(Set.of("alpha|minecraft:overworld|0|65|2|false", "beta|minecraft:overworld|0|65|3|false"),
                Set.copyOf(Files.readAllLines(data.resolve("teleporters.txt"))));
    }
}
