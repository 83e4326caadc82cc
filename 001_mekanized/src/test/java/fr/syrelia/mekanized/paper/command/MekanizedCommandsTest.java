package fr.syrelia.mekanized.paper.command;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.AutomationMachines;
import fr.syrelia.mekanized.paper.ItemData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 5: /mekanized answers its usage; /mekanized frequency sets the machine looked at, or the held portable item. */
class MekanizedCommandsTest {

    @Test
    void usageAndFrequency(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            server.dispatch(server.console(), "mekanized");
            server.dispatch(server.console(), "mekanized frequency alpha");
            assertEquals(List.of("Usage: /mekanized <frequency|build|radiation|test|check-...>",
                    "Only players can use this command."), server.console().messages());

            // Standing at spawn facing south, the player looks at the teleporter two blocks ahead at eye height.
            final Player player = server.join("Steve");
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
}
