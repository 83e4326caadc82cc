package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.machine.WakeReason;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Job 20: two quantum entangloporters on one frequency, one sending and one receiving. */
class EntangloportersTest {

    @Test
    void waterSentIntoAFrequencyComesOutOfItsReceiver(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final Player player = server.join("Steve");
            final MachineInstance sender = TestServers.place(server, player, "quantum_entangloporter", 0, 64, 3);
            // Placed at 40 64 40 against the sender's 0 64 3, so the two are not neighbours.
            final MachineInstance receiver = TestServers.place(server, player, "quantum_entangloporter", 40, 64, 40);
            for (final MachineInstance machine : new MachineInstance[]{sender, receiver}) {
                machine.context().set(AutomationMachines.FREQUENCY, "lab");
            }
            receiver.context().set(Entangloporters.MODE, "receive");
            // feed returns what the sender accepted, so the test goes on only once all 1,000 units
            // are inside it.
            assertEquals(1_000, TestServers.feed(sender, Fluids.water().variant(), 1_000));
            // Both are woken only after the frequency and mode are set, so the next ticks run with
            // that configuration.
            sender.wake(WakeReason.CONFIG_CHANGED);
            receiver.wake(WakeReason.CONFIG_CHANGED);
            server.tick(2);
            // An empty sender plus exactly 1,000 in the receiver means the water was neither lost
            // nor copied on the way.
            assertEquals(0, TestServers.amount(sender, "fluid", Fluids.WATER_KEY));
            assertEquals(1_000, TestServers.amount(receiver, "fluid", Fluids.WATER_KEY));
        } finally {
            server.stop();
        }
    }
}
