package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.world.WorldPosition;

import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.key.Key;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** Teleporters on a frequency: the cost of a link and where it leads. */
class FrequenciesRulesTest {

    private static final Key WORLD = Key.key("minecraft", "overworld");

    /** A link costs 1 kJ + 10 J a block, truncated, or a flat 100 kJ across worlds; it leads to another formed peer. */
    @Test
    void teleportCostAndDestination() {
        final WorldPosition self = WorldPosition.of(WORLD, 0, 64, 0), peer = WorldPosition.of(WORLD, 3, 68, 0);
        assertEquals(1_055, Frequencies.cost(5.59));
        assertEquals(100_000, Frequencies.cost(self, WorldPosition.of(Key.key("minecraft", "the_end"), 0, 64, 0)));

        Frequencies.clear();
        final AtomicInteger changes = new AtomicInteger();
        Frequencies.onTeleportersChanged(changes::incrementAndGet);
        Frequencies.teleporter(self, new Frequencies.Teleporter("alpha", true));
        // Not formed, or on another frequency: no destination.
        Frequencies.teleporter(WorldPosition.of(WORLD, 9, 64, 9), new Frequencies.Teleporter("alpha", false));
        Frequencies.teleporter(WorldPosition.of(WORLD, 7, 64, 7), new Frequencies.Teleporter("beta", true));
        assertNull(Frequencies.destination(self, "alpha"));
        Frequencies.teleporter(peer, new Frequencies.Teleporter("alpha", true));
        assertEquals(peer, Frequencies.destination(self, "alpha"));
        // The same teleporter again is no change to save; its removal is.
        Frequencies.teleporter(peer, new Frequencies.Teleporter("alpha", true));
        Frequencies.teleporter(peer, null);
        assertEquals(5, changes.get());
        Frequencies.onTeleportersChanged(null);
        Frequencies.clear();
    }
}
