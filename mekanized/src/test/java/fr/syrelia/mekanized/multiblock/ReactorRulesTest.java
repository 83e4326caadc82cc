package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.MachineEngine;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineInstance;
import fr.syrelia.machineengine.api.multiblock.Multiblocks;
import fr.syrelia.machineengine.api.resource.Energy;
import fr.syrelia.machineengine.api.resource.Fluids;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.TestServers;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static fr.syrelia.mekanized.MekanizedContent.key;
import static fr.syrelia.mekanized.TestServers.amount;
import static fr.syrelia.mekanized.TestServers.put;
import static fr.syrelia.mekanized.TestServers.resource;
import static fr.syrelia.mekanized.multiblock.ReactorMachines.STATUS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The frame formulas of structures built by command, side by side on one server: a frame is 20 ticks. */
class ReactorRulesTest {

    @TempDir
    static Path folder;
    private static StandInServer server;

    @BeforeAll
    static void start() throws IOException {
        server = TestServers.start(folder);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /** Fission: the burn rate text, capped by the assemblies; heat past the safe limit damages; at 100 % it scrams. */
    @Test
    void fissionBurnsAtItsRateAndScramsReleasingItsWaste() {
        final MachineInstance reactor = build("fission_reactor", 0);
        final MachineContext c = reactor.context();
        put(reactor, "fuel", resource("fissile_fuel"), 1_000);
        c.set(ReactorMachines.RUNNING, true);
        // Unreadable: the default 0.1 mB/t, 2 mB a frame at 1 MJ each, less 1 % of the heat.
        c.set(Fission.BURN_RATE, "fast");
        server.tick(20);
        assertEquals("Burning - 2 mB/s burned, heat 1,980 kJ, damage 0 %", c.get(STATUS));
        // Past its two assemblies: 40 mB; 41.56 MJ over a 10 MJ limit adds 31 damage.
        c.set(Fission.BURN_RATE, "1e9");
        c.set(Fission.DAMAGE, 95L);
        server.tick(20);
        assertEquals("SCRAM: too hot - 40 mB/s burned, heat 41,560 kJ, damage 100 %", c.get(STATUS));
        assertFalse(c.get(ReactorMachines.RUNNING));
        // Its 42 mB of waste, 0.01 Sv/h a mB, become a source.
        assertEquals(0, amount(reactor, "waste", key("nuclear_waste")));
        server.dispatch(server.console(), "mekanized radiation sources");
        assertEquals("  minecraft:overworld 0 64 0: 420.00 mSv/h", server.console().messages().getLast());
    }

    /** Fusion: lit by a full charge with a cycle of both fuels; burns half the injection rate of each; short, it goes out. */
    @Test
    void fusionIgnitesOnAFullChargeAndGoesOutShortOfFuel() {
        final MachineInstance reactor = build("fusion_reactor", 20);
        final MachineContext c = reactor.context();
        put(reactor, "deuterium", resource("deuterium"), 100);
        put(reactor, "tritium", resource("tritium"), 100);
        put(reactor, "ignition", Energy.type().variant(), 399_999_999);
        c.set(Fusion.INJECTION_RATE, "1");
        server.tick(20);
        assertEquals("Not ignited: 399 / 400 MJ of laser energy", c.get(STATUS));
        put(reactor, "ignition", Energy.type().variant(), 1);
        server.tick(20);
        // A rate below 2 counts as 2: 20 mB of each at 200 kJ a mB; the charge is spent.
        assertEquals(List.of(80L, 8_000_000L, 0L), List.of(amount(reactor, "deuterium", key("deuterium")),
                amount(reactor, "energy", Energy.KEY), amount(reactor, "ignition", Energy.KEY)));
        // 9 rounds down to 8: the last 80 mB of each; then it is out.
        c.set(Fusion.INJECTION_RATE, "9");
        server.tick(40);
        assertEquals(40_000_000, amount(reactor, "energy", Energy.KEY));
        assertEquals("Out of fuel: needs igniting again", c.get(STATUS));
        assertFalse(c.get(Fusion.IGNITED));
        // Out, with 10 mB of each, short of one cycle: a full charge waits instead of being spent.
        put(reactor, "deuterium", resource("deuterium"), 10);
        put(reactor, "tritium", resource("tritium"), 10);
        put(reactor, "ignition", Energy.type().variant(), 400_000_000);
        server.tick(20);
        assertEquals(400_000_000, amount(reactor, "ignition", Energy.KEY));
    }

    /** A frame converts what the SPS's energy pays for, what a turbine's coils carry, what daylight lets a tower. */
    @Test
    void convertersAreBoundedByEnergyCoilsAndDaylight() {
        // 1.2 GJ pays for 1,200 of the 1,500 mB of polonium: 1 mB of antimatter, 200 carried over.
        final MachineInstance sps = build("sps", 40);
        put(sps, "polonium", resource("polonium"), 1_500);
        put(sps, "energy", Energy.type().variant(), 1_200_000_000L);
        // Six blades, but its one coil carries four of the 28 of full power: 10 J x 4 / 28 a mB.
        final MachineInstance turbine = build("turbine", 60);
        put(turbine, "steam", resource("steam"), 7_001);
        // By day a tower of 4 evaporates 10 mB a tick per level above the first: 60 mB of brine.
        final MachineInstance tower = build("thermal_evaporation", 80);
        put(tower, "input", Fluids.water().variant(), 1_000);
        server.world().setTime(1_000);
        server.tick(20);
        assertEquals("Shifting 1,200 mB/s of polonium (20 % to the next mB)", sps.context().get(STATUS));
        assertEquals(1, amount(sps, "antimatter", key("antimatter")));
        assertEquals(List.of(10_001L, 7_001L), List.of(amount(turbine, "energy", Energy.KEY),
                amount(turbine, "water", Fluids.WATER_KEY)));
        assertEquals(60, amount(tower, "output", key("fluid/brine")));
        // At night in the rain, a quarter.
        server.world().setTime(18_000);
        server.world().setStorm(true);
        server.tick(20);
        assertEquals(75, amount(tower, "output", key("fluid/brine")));
        assertEquals("Needs energy", sps.context().get(STATUS));
    }

    /** The anchor of the structure built by command at x 64 0. */
    private static MachineInstance build(final String name, final int x) {
        server.dispatch(server.console(), "mekanized build " + name + " " + x + " 64 0");
        server.tick(2);
        final WorldPosition corner = WorldPosition.of(server.world().getKey(), x, 64, 0);
        return MachineEngine.get().machineAt(Multiblocks.containing(corner).anchor()).orElseThrow();
    }
}
