package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.resource.ResourceType;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;

import net.kyori.adventure.key.Key;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The radiation math: sources and the level they make, dose tiers, shielding, and readings. */
class RadiationRulesTest {

    private static final Key WORLD = Key.key("minecraft", "overworld");

    /** Sources add up per position and fade; the level sums them over the squared distance from the block centre. */
    @Test
    void levelSumsTheSourcesOfItsWorld() {
        final WorldPosition at = WorldPosition.of(WORLD, 0, 64, 0);
        Radiation.release(at, 3);
        Radiation.release(at, 1);
        // Nothing, or less, is no source; another world's does not reach this one.
        Radiation.release(WorldPosition.of(WORLD, 9, 64, 9), 0);
        Radiation.release(WorldPosition.of(WORLD, 8, 64, 8), -2);
        Radiation.release(WorldPosition.of(Key.key("minecraft", "the_nether"), 0, 64, 0), 1_000);
        // Three blocks above the centre, 4 / 9; within a block, the whole 4; on top of the background.
        assertEquals(1e-7 + 4.0 / 9, Radiation.levelAt(WORLD, 0.5, 67.5, 0.5), 1e-12);
        assertEquals(1e-7 + 4.0, Radiation.levelAt(WORLD, 0.9, 64.9, 0.1), 1e-12);
        // A second keeps 99.5 %; below a millionth a source is gone.
        Radiation.release(WorldPosition.of(WORLD, 5, 5, 5), 1.000_001e-6);
        Radiation.decay();
        assertEquals(3.98, Radiation.sources().get(at), 1e-12);
        assertEquals(2, Radiation.sources().size());
        Radiation.sources().clear();
    }

    @Test
    void dosesAndReadings() {
        // Each tier starts at its threshold.
        assertEquals(List.of(Radiation.Severity.LOW, Radiation.Severity.MEDIUM, Radiation.Severity.HIGH),
                List.of(Radiation.severity(0.099), Radiation.severity(0.1), Radiation.severity(1.0)));
        assertTrue(Radiation.causesSickness(1.0) && !Radiation.causesDamage(9.99) && Radiation.isLethal(100));
        // Worn protections add up to full shielding at most, never below none.
        assertEquals(1.0, Radiation.shielding(List.of(0.6, 0.6)));
        assertEquals(0.0, Radiation.shielding(List.of(-0.5)));
        // The largest unit keeping the value at or above 1, down to nSv; Sv at most.
        assertEquals("1500.00 Sv", Radiation.format(1_500, ""));
        assertEquals("0.00 nSv", Radiation.format(0, ""));
        // Radioactive by the chemical's name, whatever its namespace; a fluid of that name is not.
        assertEquals(0.05, Radiation.radioactivity(ResourceType.of(Key.key("other", "polonium"), MekanizedContent.CHEMICAL).variant()));
        assertEquals(0.0, Radiation.radioactivity(ResourceType.of(MekanizedContent.key("polonium"), Fluids.category()).variant()));
    }
}
