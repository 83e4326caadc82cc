/*
 * Defines the SPS multiblock, which turns polonium and energy into antimatter. register adds the
 * casing, which holds the structure's three tanks and the progress counter and runs shift on the
 * structure's frame, plus the port and one inert block. Each shift call takes as much polonium as
 * both the stored polonium and the stored energy allow, and adds it to the carried progress. Each
 * full polonium-per-antimatter of progress then becomes one mB of antimatter, as far as the
 * antimatter tank has room.
 */
package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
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

public final class Sps {

    /**
     * Every key is clamped to a range starting at 1, so the divisions by these values in shift
     * never divide by zero.
     */
    public static final ConfigKey<Long> SPS_POLONIUM_PER_ANTIMATTER = ConfigKey.whole("polonium-per-antimatter", 1000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> SPS_ENERGY_PER_POLONIUM = ConfigKey.whole("energy-per-polonium", 1_000_000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> POLONIUM_TANK = ConfigKey.whole("polonium-tank", 10000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> ANTIMATTER_TANK = ConfigKey.whole("antimatter-tank", 1000, 1, 1_000_000_000_000L).clamped();
    public static final ConfigKey<Long> ENERGY_BUFFER = ConfigKey.whole("energy-buffer", 2_000_000_000, 1, 1_000_000_000_000L).clamped();

    /** Polonium mB already shifted towards the next mB of antimatter. */
    public static final MachineDataKey<Long> SPS_PROGRESS = DataKeys.number("sps_progress");

    /** The SPS: a box of casings, ports and glass around an air chamber. */
    public static final MultiblockType SPS = new MultiblockType(
            MekanizedContent.key("sps"),
            new MultiblockShape.Box(MekanizedContent.key("sps_casing"),
                Set.of(MekanizedContent.key("sps_casing"), MekanizedContent.key("sps_port"),
                        MekanizedContent.key("reactor_glass"), MekanizedContent.key("structural_glass")),
                ReactorMachines.AIR::contains),
            (structure, options) -> Map.of(
                    "polonium", options.get(POLONIUM_TANK),
                    "antimatter", options.get(ANTIMATTER_TANK),
                    "energy", options.get(ENERGY_BUFFER)));

    private Sps() {
    }

    static void register(RegistrationContext context) {
        List<MultiblockType> sps = List.of(SPS);

        // The casing's tank names match the keys of the SPS map above, so the two must stay in
        // step; shift reads and writes these tanks through the anchor.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("sps_casing"))
            .storage(StorageDefinition.tank("polonium", 1).filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("polonium"))))
            .storage(StorageDefinition.tank("antimatter", 1).filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("antimatter"))))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .data(ReactorMachines.STATUS)
            .data(SPS_PROGRESS)
            .behavior(MultiblockMachines.members(sps).frame(Sps::shift, ReactorMachines.EVERY_TICKS))
            .build());

        // The port is built by ReactorMachines.valve for the SPS, with polonium and energy listed
        // and antimatter under output, and gets its own chemical and energy tanks and ports.
        context.machineTypes().register(ReactorMachines.valve("sps_port", sps,
                List.of("polonium", "energy"),
                Map.of("input", List.of(), "output", List.of("antimatter")))
            .storage(StorageDefinition.tank("chemical", 1).filter(ReactorMachines.IS_CHEMICAL))
            .storage(StorageDefinition.tank("energy", 1).filter(ReactorMachines.IS_ENERGY))
            .port(PortDefinition.builder("chemical", "chemical").filter(ReactorMachines.IS_CHEMICAL).group("chemical").build())
            .port(PortDefinition.builder("energy", "energy").filter(ReactorMachines.IS_ENERGY).group("energy").build())
            .build());

        ReactorMachines.inert(context, "supercharged_coil");
    }

    /**
     * Consumption is whole mB of polonium per call, so fractional antimatter is carried in
     * SPS_PROGRESS between calls.
     */
    static void shift(MachineContext anchor, MultiblockStructure structure) {
        long poloniumPerAntimatter = anchor.options().get(SPS_POLONIUM_PER_ANTIMATTER);
        long energyPerPolonium = anchor.options().get(SPS_ENERGY_PER_POLONIUM);
        // Integer division floors, so energy below one polonium's worth gives zero; with defaults,
        // 250,000,000 energy allows 250 mB.
        long polonium = Math.min(ReactorMachines.amount(anchor, "polonium"),
                ReactorMachines.amount(anchor, "energy") / energyPerPolonium);
        long progress = anchor.get(SPS_PROGRESS);
        long room = ReactorMachines.room(anchor, "antimatter");
        if (room <= 0) {
            polonium = 0; // No room for the product: even the energy waits.
        }
        // The message is chosen in order: no polonium at all, then a full antimatter tank, else
        // the energy is short.
        if (polonium <= 0) {
            ReactorMachines.idle(anchor, ReactorMachines.amount(anchor, "polonium") == 0 ? "Needs polonium"
                : room <= 0 ? "Antimatter tank full" : "Needs energy");
            return;
        }
        progress += polonium;
        // Example with defaults: progress 900 plus 200 polonium gives 1100, so one mB is made if
        // the tank has room.
        long made = Math.min(progress / poloniumPerAntimatter, room);
        // The two extractions and the insert share one outer transaction and are committed
        // together.
        try (Transaction transaction = anchor.transactions().openOuter()) {
            anchor.storage("polonium").extract(ReactorMachines.chemical("polonium"), polonium, transaction);
            anchor.storage("energy").extract(MekanizedContent.ENERGY.variant(), polonium * energyPerPolonium, transaction);
            if (made > 0) {
                anchor.storage("antimatter").insert(ReactorMachines.chemical("antimatter"), made, transaction);
            }
            transaction.commit();
        }
        // The remainder is kept, so 1100 becomes 100 and carries into the next call; made below
        // progress/1000 leaves the surplus here too.
        anchor.set(SPS_PROGRESS, progress - made * poloniumPerAntimatter);
        // The percent is the remainder over polonium-per-antimatter: 100 of 1000 shows 10 %.
        ReactorMachines.working(anchor, String.format(Locale.ROOT, "Shifting %,d mB/s of polonium (%d %% to the next mB)",
                polonium, anchor.<Long>get(SPS_PROGRESS) * 100 / poloniumPerAntimatter));
    }
}
