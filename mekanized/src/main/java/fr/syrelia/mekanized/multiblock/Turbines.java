/*
 * Defines the turbine multiblock, which turns steam into energy and part of that steam back into
 * water. register adds the casing, which holds the steam, energy and water tanks and runs turn on
 * the structure's frame. It also adds the valve, the vent, the rotor that carries blade items, and
 * three inert part blocks. Each turn call scans the structure for vents and rotor blades, counts
 * coils and condensers, and sets the energy per mB of steam. It then caps the steam by vent flow
 * and free energy room and moves steam, energy and water in one transaction. The structure's tank
 * sizes come from its volume and its condenser count.
 */
package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.multiblock.MultiblockShape;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.BlockPosition;
import fr.syrelia.machineengine.api.world.WorldPosition;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;

public final class Turbines {

    /**
     * Unlike the whole-number keys, which start at 1, steam-energy may be 0, which makes the
     * energy per mB zero in turn.
     */
    public static final ConfigKey<Double> STEAM_ENERGY = ConfigKey.decimal("steam-energy", 10D, 0D, 1_000_000D).clamped();
    public static final ConfigKey<Long> FULL_BLADES = ConfigKey.whole("full-blades", 28, 1, 10_000).clamped();
    public static final ConfigKey<Long> BLADES_PER_COIL = ConfigKey.whole("blades-per-coil", 4, 1, 10_000).clamped();
    public static final ConfigKey<Long> VENT_FLOW = ConfigKey.whole("vent-flow", 32_000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> CONDENSER_RATE = ConfigKey.whole("condenser-rate", 64_000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> STEAM_PER_BLOCK = ConfigKey.whole("steam-per-block", 64_000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> ENERGY_PER_BLOCK = ConfigKey.whole("energy-per-block", 16_000_000, 1, 1_000_000_000_000L).clamped();

    /** The turbine: a box of casings, valves, vents and glass around air and turbine parts. */
    public static final MultiblockType TURBINE = new MultiblockType(
            MekanizedContent.key("turbine"),
            new MultiblockShape.Box(MekanizedContent.key("turbine_casing"),
                Set.of(MekanizedContent.key("turbine_casing"), MekanizedContent.key("turbine_valve"),
                        MekanizedContent.key("turbine_vent"), MekanizedContent.key("structural_glass")),
                block -> ReactorMachines.AIR.contains(block) || (block.namespace().equals("mekanized")
                        && Set.of("turbine_rotor", "rotational_complex", "electromagnetic_coil",
                                "pressure_disperser", "saturating_condenser").contains(block.value()))),
            (structure, options) -> Map.of(
                    "steam", structure.volume() * options.get(STEAM_PER_BLOCK),
                    "energy", structure.volume() * options.get(ENERGY_PER_BLOCK),
                    // The condensers' throughput decides how much water the core
                    // can hold.
                    "water", Math.max(1, structure.count(MekanizedContent.key("saturating_condenser"))
                            * options.get(CONDENSER_RATE) * ReactorMachines.EVERY_TICKS)));

    private Turbines() {
    }

    /**
     * The casing, valve and vent all join the turbine through MultiblockMachines.members; only the
     * casing supplies a callback, so turn runs once per formed structure.
     */
    static void register(RegistrationContext context) {
        List<MultiblockType> turbine = List.of(TURBINE);

        context.machineTypes().register(MachineType.builder(MekanizedContent.key("turbine_casing"))
            .storage(StorageDefinition.tank("steam", 1).filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("steam"))))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .storage(StorageDefinition.tank("water", 1).filter(ReactorMachines.IS_FLUID.and(ReactorMachines.named("water"))))
            .data(ReactorMachines.STATUS)
            .behavior(MultiblockMachines.members(turbine).frame(Turbines::turn, ReactorMachines.EVERY_TICKS))
            .build());

        // The valve is built by ReactorMachines.valve for the turbine, with steam listed and
        // energy and water under input, and gets its own chemical, energy and fluid tanks and
        // ports.
        context.machineTypes().register(ReactorMachines.valve("turbine_valve", turbine,
                List.of("steam"), Map.of("input", List.of("energy", "water")))
            .storage(StorageDefinition.tank("chemical", 1).filter(ReactorMachines.IS_CHEMICAL))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .storage(StorageDefinition.tank("fluid", 1).filter(ReactorMachines.IS_FLUID))
            .port(PortDefinition.builder("chemical", "chemical").filter(ReactorMachines.IS_CHEMICAL).group("chemical").build())
            .port(PortDefinition.builder("energy", "energy").filter(ReactorMachines.IS_ENERGY).group("energy").build())
            .port(PortDefinition.builder("fluid", "fluid").filter(ReactorMachines.IS_FLUID).group("fluid").build())
            .build());

        // Vents only join the structure; turn counts them by scanning the blocks and scales the
        // steam cap by that count.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("turbine_vent"))
            .behavior(MultiblockMachines.members(turbine).frame())
            .build());

        context.machineTypes().register(MachineType.builder(MekanizedContent.key("turbine_rotor"))
            // Each rotor carries its own blades; their total over all rotors is
            // what the turbine's power depends on.
            .storage(StorageDefinition.slots("blades", 1, 2).filter(Items.ofItem(MekanizedContent.key("turbine_blade"))))
            .behavior(ReactorMachines.sleeping())
            .build());

        // These parts have no storage or logic; turn only counts coils and condensers, and a
        // rotational complex must be present.
        ReactorMachines.inert(context, "rotational_complex", "electromagnetic_coil", "saturating_condenser");
    }

    /**
     * Runs the turbine: the blades on all rotors, limited by the coils, set
     * the energy made per mB of steam, the vents cap the steam drawn in, and
     * the condensers turn part of that steam back into water.
     */
    static void turn(MachineContext anchor, MultiblockStructure structure) {
        double steamEnergy = anchor.options().get(STEAM_ENERGY);
        long fullBlades = anchor.options().get(FULL_BLADES);
        long bladesPerCoil = anchor.options().get(BLADES_PER_COIL);
        long ventFlow = anchor.options().get(VENT_FLOW);
        long condenserRate = anchor.options().get(CONDENSER_RATE);
        // Both counters are filled by the scan below; coils and condensers come from
        // structure.count instead.
        long vents = 0;
        long blades = 0;
        BlockPosition min = structure.min();
        BlockPosition max = structure.max();
        // The scan covers every position in the structure's bounding box, walls included, so vents
        // in the walls are found.
        for (int x = min.x(); x <= max.x(); x++) {
            for (int y = min.y(); y <= max.y(); y++) {
                for (int z = min.z(); z <= max.z(); z++) {
                    BlockPosition at = new BlockPosition(x, y, z);
                    Key block = anchor.world().blockAt(at);
                    // Positions with no block key are skipped rather than counted.
                    if (block == null) {
                        continue;
                    }
                    if (block.equals(MekanizedContent.key("turbine_vent"))) {
                        vents++;
                    } else if (block.equals(MekanizedContent.key("turbine_rotor"))) {
                        // A rotor adds the summed amount of all its blade slots; if no blades
                        // storage is found at that position it adds 0.
                        blades += anchor.machines()
                            .storage(new WorldPosition(structure.world(), at), "blades")
                            .map(rotor -> rotor.views().stream().mapToLong(StorageView::amount).sum())
                            .orElse(0L);
                    }
                }
            }
        }
        long coils = structure.count(MekanizedContent.key("electromagnetic_coil"));
        // A structure lacking any of these three parts idles before blades are checked.
        if (structure.count(MekanizedContent.key("rotational_complex")) == 0 || coils == 0 || vents == 0) {
            ReactorMachines.idle(anchor, "Needs a rotational complex, coils and vents");
            return;
        }
        if (blades == 0) {
            ReactorMachines.idle(anchor, "Needs blades on its rotors");
            return;
        }
        // Energy per mB of steam grows with the blades the coils can carry,
        // up to the full blade count.
        double perMb = steamEnergy * Math.min(1, (double) Math.min(blades, coils * bladesPerCoil) / fullBlades);
        // With defaults, 14 blades and 2 coils give min(14, 8) / 28 of 10, about 2.86 per mB; 28
        // blades on 7 coils give the full 10. Vent flow is per tick, so it is multiplied by
        // EVERY_TICKS, the interval turn is framed with.
        long steam = Math.min(ReactorMachines.amount(anchor, "steam"), vents * ventFlow * ReactorMachines.EVERY_TICKS);
        // What the energy buffer can store sets how much steam is drawn.
        steam = Math.min(steam, (long) (ReactorMachines.room(anchor, "energy") / perMb));
        // When perMb is 0 the division gives infinity, which the long cast turns into
        // Long.MAX_VALUE, so only the vents limit steam; with zero room it gives NaN, which casts
        // to 0.
        if (steam <= 0) {
            ReactorMachines.idle(anchor, ReactorMachines.amount(anchor, "steam") == 0 ? "Needs steam" : "Energy buffer full");
            return;
        }
        // The cast truncates, so the fractional energy of each call is dropped, not carried.
        long energy = (long) (steam * perMb);
        // Water is the smallest of the steam used, the condensers' rate over the interval and the
        // water tank's room; with no condensers it is 0 and nothing is inserted.
        long water = Math.min(Math.min(steam,
                structure.count(MekanizedContent.key("saturating_condenser")) * condenserRate * ReactorMachines.EVERY_TICKS),
                ReactorMachines.room(anchor, "water"));
        // The steam extraction and the energy and water inserts are committed together in one
        // outer transaction.
        try (Transaction transaction = anchor.transactions().openOuter()) {
            anchor.storage("steam").extract(ReactorMachines.chemical("steam"), steam, transaction);
            anchor.storage("energy").insert(MekanizedContent.ENERGY.variant(), energy, transaction);
            if (water > 0) {
                anchor.storage("water").insert(ReactorMachines.fluid("water"), water, transaction);
            }
            transaction.commit();
        }
        // The totals cover EVERY_TICKS ticks, so dividing by it reports per-tick rates.
        ReactorMachines.working(anchor, String.format(Locale.ROOT, "%,d J/t from %,d mB/t of steam (%d blades)",
                energy / ReactorMachines.EVERY_TICKS, steam / ReactorMachines.EVERY_TICKS, blades));
    }
}
