package fr.syrelia.mekanized.paper;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.registry.Registries;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.MekanizedPlayers;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 21: radioactive waste kept in a barrel, and a released source exposing the player standing on it. */
class PaperRadiationTest {

    @Test
    void aBarrelDecaysWasteAndASourceDosesThePlayerOnIt(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance barrel = TestServers.place(server, player, "radioactive_waste_barrel", 0, 64, 3);
            assertEquals(1_000, TestServers.feed(barrel, MachineEngine.get().registries()
                    .registry(Registries.RESOURCE_TYPE).get(MekanizedContent.key("nuclear_waste")).orElseThrow().variant(), 1_000));
            player.setOp(true);
            server.dispatch(player, "mekanized radiation 3600");
            server.tick(20);
            // One second: the barrel decays 1 mB; the source decays to 99.5 %, 3,582 Sv/h, and being within a block
            // of the player's head doses them its whole level / 3600.
            assertEquals(999, TestServers.amount(barrel, "waste", MekanizedContent.key("nuclear_waste")));
            assertEquals(0.995, MekanizedPlayers.of(player).orElseThrow().get(MekanizedPlayers.RADIATION_DOSE), 1e-6);
        } finally {
            server.stop();
        }
    }
}
