package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.data.Codecs;
import fr.syrelia.machineengine.api.data.VersionedCodec;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.multiblock.MultiblockShape;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.DataKeys;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The fusion reactor rules. An ignition charge of laser energy at or above a threshold fires the
 * reactor once; the fuel then burns continuously while enough deuterium and tritium are present,
 * and running short puts the reactor out until it is ignited again.
 */
public final class Fusion {
    /** The laser energy that strikes the reactor to ignite it. */
    public static final ConfigKey<Long> FUSION_IGNITION =
        ConfigKey.whole("ignition-energy", 400_000_000L, 1, 1_000_000_000_000L).clamped();
    /** Energy released per millibucket of fuel burned. */
    public static final ConfigKey<Long> FUSION_ENERGY_PER_MB =
        ConfigKey.whole("energy-per-mb", 200_000L, 1, 1_000_000_000_000L).clamped();
    /** Capacity of each fuel tank. */
    public static final ConfigKey<Long> FUEL_TANK =
        ConfigKey.whole("fuel-tank", 10_000L, 1, 1_000_000_000_000L).clamped();
    /** Capacity of the energy output buffer. */
    public static final ConfigKey<Long> ENERGY_BUFFER =
        ConfigKey.whole("energy-buffer", 1_000_000_000L, 1, 1_000_000_000_000L).clamped();

    /** The injection rate in mB/t, split evenly between the two fuels. */
    public static final MachineDataKey<String> INJECTION_RATE = DataKeys.string("injection_rate", "2");
    /** Whether the reactor has drawn its ignition charge and fired. */
    public static final MachineDataKey<Boolean> IGNITED =
        MachineDataKey.of("ignited", VersionedCodec.builder(MekanizedContent.key("ignited"),
            Codecs.BOOL).build(), false);

    public static final MultiblockType FUSION = new MultiblockType(MekanizedContent.key("fusion_reactor"),
        new MultiblockShape.Box(MekanizedContent.key("fusion_reactor_frame"),
            Set.of(MekanizedContent.key("fusion_reactor_frame"), MekanizedContent.key("fusion_reactor_port"),
                MekanizedContent.key("fusion_reactor_logic_adapter"), MekanizedContent.key("laser_focus_matrix"),
                MekanizedContent.key("reactor_glass"), MekanizedContent.key("fusion_reactor_controller")),
            ReactorMachines.AIR::contains, 3, 18, 0, false,
            MekanizedContent.key("fusion_reactor_controller")),
        (structure, options) -> Map.of("deuterium", options.get(FUEL_TANK), "tritium", options.get(FUEL_TANK),
            "energy", options.get(ENERGY_BUFFER), "ignition", options.get(FUSION_IGNITION)));

    private Fusion() {
    }

    /**
     * The frame holds the pooled storages and runs fuse every 20 ticks. The port moves fuel in and
     * energy out. The other members only complete the structure.
     */
    static void register(RegistrationContext context) {
        var fusion = List.of(FUSION);
        // The frame: fuel tanks, energy and ignition buffers, injection rate, and the status.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("fusion_reactor_frame"))
            .storage(StorageDefinition.tank("deuterium", 1).filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("deuterium"))))
            .storage(StorageDefinition.tank("tritium", 1).filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("tritium"))))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .storage(StorageDefinition.tank("ignition", 1).filter(ReactorMachines.IS_ENERGY))
            .data(ReactorMachines.STATUS).data(INJECTION_RATE).data(IGNITED)
            .behavior(MultiblockMachines.members(fusion).frame(Fusion::fuse, ReactorMachines.EVERY_TICKS))
            .build());
        // The port delivers into both fuel tanks. In "output" mode it pushes energy, and in
        // "input" mode it pushes nothing. The order of the mode names matches
        // ReactorMachines.MODES.
        context.machineTypes().register(ReactorMachines.valve("fusion_reactor_port", fusion,
                List.of("deuterium", "tritium"),
                Map.of("input", List.of(), "output", List.of("energy")))
            .storage(StorageDefinition.tank("chemical", 1).filter(ReactorMachines.IS_CHEMICAL))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .port(PortDefinition.builder("chemical", "chemical").filter(ReactorMachines.IS_CHEMICAL).group("chemical").build())
            .port(PortDefinition.builder("energy", "energy").filter(ReactorMachines.IS_ENERGY).group("energy").build())
            .build());
        // These members carry no storage and do no work. They only count toward the structure.
        for (String name : List.of("fusion_reactor_controller", "fusion_reactor_logic_adapter",
            "laser_focus_matrix")) {
            context.machineTypes().register(MachineType.builder(MekanizedContent.key(name))
                .behavior(MultiblockMachines.members(fusion).frame()).build());
        }
    }

    /**
     * Ignites on the first full ignition charge, then burns one cycle: pulls fuel, emits energy.
     * Pulls and pushes atomically.
     */
    static void fuse(MachineContext anchor, MultiblockStructure structure) {
        // Both settings are read on every cycle, so config changes take effect on the next run.
        long ignition = anchor.options().get(FUSION_IGNITION);
        long energyPerMb = anchor.options().get(FUSION_ENERGY_PER_MB);
        // Each fuel supplies half the rate, for every tick of the 20-tick cycle.
        long rate = DataKeys.parseLong(anchor.get(INJECTION_RATE), 2, 2, Long.MAX_VALUE);
        // An odd rate rounds down. Rate 2 burns 20 mB of each fuel per cycle, and rate 5 burns 40
        // mB of each.
        long each = rate / 2 * ReactorMachines.EVERY_TICKS;
        // The ignition charge is spent only on the transition into the ignited state. While
        // IGNITED stays true, the ignition buffer is ignored.
        if (!anchor.get(IGNITED)) {
            boolean fueled = ReactorMachines.amount(anchor, "deuterium") >= each
                && ReactorMachines.amount(anchor, "tritium") >= each;
            // Ignition needs a full charge and one cycle of each fuel. The ignition tank is sized
            // to exactly FUSION_IGNITION, so it must be full.
            if (ReactorMachines.amount(anchor, "ignition") < ignition || !fueled) {
                // The readout is in whole MJ with integer division. For example, 399,999,999 J
                // shows as "399 / 400 MJ".
                ReactorMachines.idle(anchor, String.format(Locale.ROOT,
                    "Not ignited: %,d / %,d MJ of laser energy%s",
                    ReactorMachines.amount(anchor, "ignition") / 1_000_000, ignition / 1_000_000,
                    fueled ? "" : ", needs deuterium and tritium"));
                return;
            }
            // The charge is committed in its own transaction before IGNITED is set.
            try (Transaction transaction = anchor.transactions().openOuter()) {
                anchor.storage("ignition").extract(MekanizedContent.ENERGY.variant(), ignition, transaction);
                transaction.commit();
            }
            // This is persisted so later cycles skip straight to burning.
            anchor.set(IGNITED, true);
        }
        // Running short of either fuel puts the reactor out even if some fuel remains. Restarting
        // costs another full ignition charge.
        if (ReactorMachines.amount(anchor, "deuterium") < each
            || ReactorMachines.amount(anchor, "tritium") < each) {
            anchor.set(IGNITED, false);
            ReactorMachines.idle(anchor, "Out of fuel: needs igniting again");
            return;
        }
        // The energy is capped at the buffer's free room, but both fuels are still burned in full,
        // so output beyond the room is not stored. With the defaults, 40 mB × 200,000 gives
        // 8,000,000 J per cycle.
        long energy = Math.min(2 * each * energyPerMb, ReactorMachines.room(anchor, "energy"));
        // Both extractions and the insert commit together, so fuel is never taken without the
        // energy being stored.
        try (Transaction transaction = anchor.transactions().openOuter()) {
            anchor.storage("deuterium").extract(ReactorMachines.chemical("deuterium"), each, transaction);
            anchor.storage("tritium").extract(ReactorMachines.chemical("tritium"), each, transaction);
            anchor.storage("energy").insert(MekanizedContent.ENERGY.variant(), energy, transaction);
            transaction.commit();
        }
        // This shows the cycle's energy spread over its 20 ticks. With the defaults it reads
        // 400,000 J/t.
        ReactorMachines.working(anchor, String.format(Locale.ROOT, "Ignited: %,d J/t", energy / ReactorMachines.EVERY_TICKS));
    }

}
