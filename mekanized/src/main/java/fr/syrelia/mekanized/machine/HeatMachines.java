/*
 * Registers a heat network with four conductor tiers and two heater machine types, and supplies
 * the heaters' tick behaviours. register adds the network first, then one transport type per tier
 * by pairing TIERS with CONDUCTOR_RATES by index, then builds each heater from the shared heater
 * builder, which contributes a heat tank and a heat output port. The resistive heater turns stored
 * energy into heat on a fixed 20-tick cycle. The fuelwood heater burns items from its fuel slot
 * through the BURN counter and fuel helpers of EnergyBehaviors. Both call giveHeat to push the
 * heat tank's contents out of every side.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.network.NetworkBehavior;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.transfer.StorageView;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/** The thermal row: the heat network, the conductors on it, and the heaters feeding it. */
public final class HeatMachines {
    /** Matches heat. */
    public static final ResourcePredicate IS_HEAT = ResourcePredicate.type(MekanizedContent.HEAT);
    /**
     * Plain predicate form of IS_HEAT, used by the push calls in giveHeat.
     */
    private static final Predicate<ResourceVariant> HEAT = variant -> variant.type() == MekanizedContent.HEAT;

    /** The shared heat network. */
    public static final NetworkType HEAT_NETWORK = NetworkType.of(MekanizedContent.key("heat"),
            NetworkBehavior.distributing());
    /** Per-tier conductor rates, matching {@link #TIERS}. */
    private static final long[] CONDUCTOR_RATES = {10_000L, 40_000L, 160_000L, 640_000L};
    /**
     * Read in step with CONDUCTOR_RATES by index, so both arrays must keep the same order; if a
     * tier name is added here without a rate, register throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TIERS = {"basic", "advanced", "elite", "ultimate"};

    /** The resistive heater's heat per tick. */
    public static final MachineDataKey<String> HEATER_RATE = DataKeys.string("heater_rate", "100");
    /** Heat a fuelwood heater produces per burn tick. */
    public static final ConfigKey<Long> FUELWOOD_HEAT = ConfigKey.whole("heat-per-tick", 400L, 0, 1_000_000_000_000L)
            .clamped();

    private HeatMachines() {}

    static void register(RegistrationContext context) {
        context.networkTypes().register(HEAT_NETWORK);
        // Each tier registers a conductor keyed as tier name plus _thermodynamic_conductor on
        // HEAT_NETWORK, carrying only heat. For example, tier 2 gives
        // elite_thermodynamic_conductor at 160,000.
        for (int tier = 0; tier < TIERS.length; tier++) {
            context.transportTypes().register(TransportType.of(
                    MekanizedContent.key(TIERS[tier] + "_thermodynamic_conductor"),
                    HEAT_NETWORK, CONDUCTOR_RATES[tier], IS_HEAT));
        }
        // Adds a 100,000 energy tank fed through an input port on top of the shared heater parts,
        // plus the HEATER_RATE data key read by resistive().
        context.machineTypes().register(heater("resistive_heater")
                .storage(StorageDefinition.tank("energy", 100_000).filter(MekanizedRegistry.IS_ENERGY))
                .port(PortDefinition.builder("energy", "energy").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_ENERGY).group("energy").build())
                .data(HEATER_RATE)
                .behavior(resistive())
                .build());
        // Adds a single 64-item fuel slot that accepts any item, so which items actually burn is
        // decided by consumeFuel with FURNACE_FUELS. It also stores the BURN counter.
        context.machineTypes().register(heater("fuelwood_heater")
                .storage(StorageDefinition.slots("fuel", 1, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("fuel", "fuel").direction(PortDirection.INPUT).group("items").build())
                .data(EnergyBehaviors.BURN)
                .behavior(fuelwood())
                .build());
    }

    /**
     * Common base of both heaters: a 100,000 heat tank and a heat output port. Each caller adds
     * its own input storage, port and behaviour before build().
     */
    private static MachineType.Builder heater(String name) {
        return MachineType.builder(MekanizedContent.key(name))
                .storage(StorageDefinition.tank("heat", 100_000).filter(IS_HEAT))
                .port(PortDefinition.builder("heat", "heat").direction(PortDirection.OUTPUT)
                        .filter(IS_HEAT).group("heat").build());
    }

    /**
     * Once a second, turns up to 20 ticks' worth of the configured rate of
     * energy into heat, as far as the heat buffer has room, then pushes heat out.
     */
    static MachineBehavior.@NotNull Factory resistive() {
        return type -> context -> {
            // A missing or unparsable rate falls back to 100 and is kept at zero or more. At 100,
            // one step can convert at most 2,000 energy.
            long rate = DataKeys.parseLong(context.get(HEATER_RATE), 100L, 0, Long.MAX_VALUE);
            boolean heated = false;
            // Room is measured on the first heat view only. For example, with 99,000 stored the
            // room is 1,000, so used = min(1,000, 2,000) = 1,000.
            StorageView buffer = context.storage("heat").views().getFirst();
            long used = Math.min(buffer.capacity() - buffer.amount(), rate * 20L);
            if (used > 0) {
                // Energy extraction and heat insertion share one transaction, which is committed
                // only when every unit taken fits as heat.
                try (Transaction transaction = context.transactions().openOuter()) {
                    long taken = context.storage("energy").extract(MekanizedContent.ENERGY.variant(), used,
                            transaction);
                    if (taken > 0 && context.storage("heat").insert(MekanizedContent.HEAT.variant(), taken,
                            transaction) == taken) {
                        transaction.commit();
                        heated = true;
                    }
                }
            }
            // Active shows whether heat was made this step. giveHeat still runs, so stored heat
            // keeps leaving even when no energy is available.
            context.setActive(heated);
            giveHeat(context);
            // The behaviour re-runs every 20 ticks, which is why each step is capped at 20 ticks'
            // worth of the rate.
            context.wakeIn(20L);
        };
    }

    /**
     * Burns fuel from the fuel slot into heat, up to 20 burn ticks per step,
     * using the same {@code BURN} counter as the furnace-fuel machines.
     */
    static MachineBehavior.@NotNull Factory fuelwood() {
        return type -> context -> {
            // Heat is pushed out before burning, which frees buffer room for this step's insert.
            giveHeat(context);
            long burn = context.get(EnergyBehaviors.BURN);
            // A new item is consumed only once the previous burn time has run out. A non-positive
            // result means nothing burnable, so the heater idles and retries in 20 ticks.
            if (burn <= 0) burn = EnergyBehaviors.consumeFuel(context, "fuel", EnergyBehaviors.FURNACE_FUELS);
            if (burn <= 0) {
                context.setActive(false);
                context.wakeIn(20L);
                return;
            }
            // One step covers at most 20 burn ticks. For example, burn 30 at the default 400 heat
            // per tick gives ticks 20 and heat 8,000, leaving burn 10 for the next step.
            long ticks = Math.min(20L, burn);
            long heat = context.options().get(FUELWOOD_HEAT) * ticks;
            try (Transaction transaction = context.transactions().openOuter()) {
                long inserted = context.storage("heat").insert(MekanizedContent.HEAT.variant(), heat, transaction);
                // No heat is committed on a partial insert. Storing burn here keeps a value just
                // returned by consumeFuel, and the full amount is retried 20 ticks later.
                if (inserted < heat) { // buffer full — the burn time is kept for later
                    context.set(EnergyBehaviors.BURN, burn);
                    context.setActive(false);
                    context.wakeIn(20L);
                    return;
                }
                transaction.commit();
            }
            // The wake delay equals the ticks burned, so 20 burn ticks wake in 20 and a final 10
            // wake in 10.
            context.set(EnergyBehaviors.BURN, burn - ticks);
            context.setActive(true);
            context.wakeIn(ticks);
        };
    }

    /** Pushes all stored heat out on every side. */
    static void giveHeat(MachineContext context) {
        // Every RelativeSide is tried in enum order, with Long.MAX_VALUE as the amount and only
        // variants matching HEAT offered.
        for (RelativeSide side : RelativeSide.values()) {
            context.push(side, "heat", HEAT, Long.MAX_VALUE);
        }
    }
}
