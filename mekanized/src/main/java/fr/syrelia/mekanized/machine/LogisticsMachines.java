/*
 * Declares the item network, four tiered logistical transporters, the logistical sorter and a grid
 * of tiered recipe factories, and hands them all to a registration context. Static fields are set
 * up in declaration order, so the arrays and ITEM_NETWORK are in place before TRANSPORTERS calls
 * transporters(), which reads them. machines() builds the sorter plus one factory per tier per
 * Kind (4 × 9 = 36 factories), sizing each factory's slots, tanks, energy and behavior stack from
 * its Kind and its tier's lane count. upgrade() maps a machine key and an installer tier to a
 * factory key, using the same "tier_kind_factory" naming that factory() builds.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.network.NetworkBehavior;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.key.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The logistics line: item transport, the logistical sorter, and the tiered
 * recipe factories. The factories are generated from {@link #KINDS} x
 * {@link #TIERS}, each tier with its own lane count.
 */
public final class LogisticsMachines {
    /**
     * Declared ahead of TRANSPORTERS so that transporters() sees a non-null network while the
     * class initializes.
     */
    public static final NetworkType ITEM_NETWORK = NetworkType.of(
            MekanizedContent.key("items"), NetworkBehavior.distributing(10));
    /**
     * A tier's index here also indexes LANES and TRANSPORTER_RATES and fixes the upgrade order
     * used by upgrade(), so all three arrays must stay the same length and stay aligned.
     */
    public static final String[] TIERS = {"basic", "advanced", "elite", "ultimate"};
    /**
     * Lanes per tier index: a basic factory runs 3 lanes and an ultimate factory runs 9.
     */
    private static final int[] LANES = {3, 5, 7, 9};
    /**
     * Transporter rate per tier index, passed straight to TransportType.of.
     */
    private static final long[] TRANSPORTER_RATES = {8, 16, 32, 64};

    /**
     * One logistical transporter per tier, all on {@link #ITEM_NETWORK}.
     */
    public static final List<TransportType> TRANSPORTERS = transporters();

    /**
     * One processing line family. Every factory of the family runs the same
     * recipe type; only the tier-driven dimensions (lanes, total power)
     * vary across {@link #TIERS}.
     */
    public record Kind(String name, String machine, RecipeType<ProcessingRecipe> recipes,
            long energy, long chemicalTank, boolean chemicalIsInput, boolean extraSlot, int outputsPerLane) {
    }

    /**
     * The per-kind energy and chemicalTank values are per lane, and factory() multiplies them by
     * the lane count. A basic smelting factory gets 20,000 × 3 = 60,000 energy, and an ultimate
     * infusing factory gets a 1000 × 9 = 9000 chemical tank.
     */
    public static final List<Kind> KINDS = List.of(
            new Kind("smelting", "energized_smelter", MekanizedRegistry.SMELTING, 20_000L, 0L, false, false, 1),
            new Kind("enriching", "enrichment_chamber", MekanizedRegistry.ENRICHING, 20_000L, 0L, false, false, 1),
            new Kind("crushing", "crusher", MekanizedRegistry.CRUSHING, 20_000L, 0L, false, false, 1),
            new Kind("compressing", "osmium_compressor", MekanizedRegistry.COMPRESSING, 80_000L, 210L, false, false, 1),
            new Kind("combining", "combiner", MekanizedRegistry.COMBINING, 40_000L, 0L, false, true, 1),
            new Kind("purifying", "purification_chamber", MekanizedRegistry.PURIFYING, 80_000L, 210L, false, false, 1),
            new Kind("injecting", "chemical_injection_chamber", ChemistryMachines.INJECTING, 160_000L, 210L, false, false, 1),
            new Kind("infusing", "metallurgic_infuser", MekanizedRegistry.METALLURGIC_INFUSING, 20_000L, 1000L, true, false, 1),
            // The precision sawmill has two output slots per lane.
            new Kind("sawing", "precision_sawmill", MekanizedRegistry.SAWING, 20_000L, 0L, false, false, 2));

    private LogisticsMachines() {
    }

    /**
     * Pairs each tier name with the rate at the same index to build the
     * "<tier>_logistical_transporter" keys. The keys all accept any item.
     */
    private static List<TransportType> transporters() {
        List<TransportType> transporters = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++) {
            transporters.add(TransportType.of(MekanizedContent.key(TIERS[i] + "_logistical_transporter"),
                    ITEM_NETWORK, TRANSPORTER_RATES[i], Items.anyItem()));
        }
        // Returns an unmodifiable copy, so TRANSPORTERS cannot be changed after initialization.
        return List.copyOf(transporters);
    }

    /**
     * Registers the network first, then the transporters that refer to it, then a freshly built
     * list of machine types.
     */
    static void register(RegistrationContext context) {
        context.networkTypes().register(ITEM_NETWORK);
        TRANSPORTERS.forEach(context.transportTypes()::register);
        machines().forEach(context.machineTypes()::register);
    }

    /**
     * Builds new MachineType objects on every call. The list holds the sorter first, then the
     * factories in tier-major order: all basic kinds, then all advanced kinds, and so on.
     */
    static List<MachineType> machines() {
        List<MachineType> machines = new ArrayList<>();
        // The sorter has nine filter slots holding one item each and a single 64-stack buffer
        // slot. Only the buffer gets a port, which outputs on the FRONT side.
        machines.add(MachineType.builder(MekanizedContent.key("logistical_sorter"))
                .storage(StorageDefinition.slots("filter", 9, 1).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("buffer", 1, 64).filter(Items.anyItem()))
                .port(PortDefinition.builder("buffer", "buffer").direction(PortDirection.OUTPUT)
                        .sides(RelativeSide.FRONT).group("items").build())
                .behavior(SorterBehavior.of(10, 64))
                .build());
        for (int tier = 0; tier < TIERS.length; tier++) {
            for (Kind kind : KINDS) {
                machines.add(factory(TIERS[tier], LANES[tier], kind));
            }
        }
        return machines;
    }

    /**
     * Trace: tier "elite" with crushing gives "elite_crushing_factory", 20,000 × 7 = 140,000
     * energy and 7 × 1 output slots. Ultimate sawing gets 9 × 2 = 18 output slots.
     */
    private static MachineType factory(String tier, int lanes, Kind kind) {
        // The chemical upgrade is allowed only when the kind's tank holds a charged cost rather
        // than an input. That covers compressing, purifying and injecting; infusing has a tank but
        // keeps the standard set.
        MachineType.Builder builder = BasicMachines.base(tier + "_" + kind.name() + "_factory", kind.energy() * lanes)
                .storage(StorageDefinition.slots("output", lanes * kind.outputsPerLane(), 64).filter(Items.anyItem()))
                // The whole output bank shares one pipeline-facing port.
                .port(PortDefinition.builder("output", "output")
                        .direction(PortDirection.OUTPUT).group("items").build())
                .upgradeSlots(2, kind.chemicalTank() > 0 && !kind.chemicalIsInput()
                        ? MekanizedRegistry::chemicalUpgrade : MekanizedRegistry::standardUpgrade)
                .data(FactoryBehavior.PROGRESS);
        // Each lane gets its own one-slot storage, filtered to the recipe type's inputs and
        // exposed through its own input port. Its progress data takes the 1-based lane number
        // (lane + 1).
        for (int lane = 0; lane < lanes; lane++) {
            String storage = FactoryBehavior.laneStorage(lane);
            builder.storage(StorageDefinition.slots(storage, 1, 64).filter(RecipeFilters.inputOf(kind.recipes())))
                    .port(PortDefinition.builder(storage, storage).direction(PortDirection.INPUT).group("items").build())
                    .data(FactoryBehavior.lanePercent(lane + 1));
        }
        // These lists tell FactoryBehavior which storages feed recipes alongside the lane slot
        // (secondary) and which ones pay for each process (costs). Every factory pays energy.
        List<String> secondary = new ArrayList<>();
        List<String> costs = new ArrayList<>(List.of("energy"));
        // Every factory converts items in energy_slot into energy; a chemical conversion is
        // appended below only when the kind has a tank.
        List<ConvertingBehavior.Conversion> conversions = new ArrayList<>(List.of(
                new ConvertingBehavior.Conversion("energy_slot", "energy", MekanizedRegistry.ENERGY_CONVERSION)));
        // Kinds with chemicalTank 0 get no tank, no chemical_slot and no chemical port. The port
        // admits any chemical, while the tank's own filter narrows what is stored to the recipes'
        // chemicals.
        if (kind.chemicalTank() > 0) {
            // An input tank accepts the chemicals the recipes use; a cost tank
            // accepts the chemicals the recipes charge.
            ResourcePredicate accepts = MekanizedRegistry.IS_CHEMICAL.and(kind.chemicalIsInput()
                    ? RecipeFilters.usedBy(kind.recipes()) : RecipeFilters.costOf(kind.recipes()));
            builder.storage(StorageDefinition.tank("chemical", kind.chemicalTank() * lanes).filter(accepts))
                    .storage(StorageDefinition.slots("chemical_slot", 1, 64)
                            .filter(RecipeFilters.inputOf(MekanizedRegistry.CHEMICAL_CONVERSION)))
                    .port(PortDefinition.builder("chemical", "chemical")
                            .direction(PortDirection.INPUT).filter(MekanizedRegistry.IS_CHEMICAL).group("chemical").build());
            // The chemical tank is a recipe input for infusing (secondary); for every other tanked
            // kind it is a charged cost.
            conversions.add(new ConvertingBehavior.Conversion("chemical_slot", "chemical", MekanizedRegistry.CHEMICAL_CONVERSION));
            (kind.chemicalIsInput() ? secondary : costs).add("chemical");
        }
        // Only combining sets extraSlot. Its extra slot is a secondary recipe input fed through
        // its own item port.
        if (kind.extraSlot()) {
            builder.storage(StorageDefinition.slots("extra", 1, 64).filter(RecipeFilters.inputOf(kind.recipes())))
                    .port(PortDefinition.builder("extra", "extra").direction(PortDirection.INPUT).group("items").build());
            secondary.add("extra");
        }
        // The behavior stack, from inside out: FactoryBehavior runs the lanes, ConvertingBehavior
        // applies the slot-to-store conversions, and EjectBehavior is outermost.
        MachineBehavior.Factory factory = FactoryBehavior.of(kind.recipes(), lanes, secondary, costs);
        return builder.behavior(EjectBehavior.of(ConvertingBehavior.of(factory,
                conversions.toArray(ConvertingBehavior.Conversion[]::new))))
                .build();
    }

    /**
     * The factory a tier installer turns {@code machine} into: a base machine
     * becomes its basic factory, and each factory becomes the factory of the
     * next tier. Null for any other pairing.
     */
    @Nullable
    public static Key upgrade(@NotNull Key machine, @NotNull String installerTier) {
        // Keys from any other namespace never upgrade.
        if (!machine.namespace().equals("mekanized")) {
            return null;
        }
        // An unknown installer tier gives -1 here, so the method returns null.
        int tier = List.of(TIERS).indexOf(installerTier);
        if (tier < 0) {
            return null;
        }
        for (Kind kind : KINDS) {
            // Trace: a "basic" installer (index 0) turns "crusher" into "basic_crushing_factory",
            // and an "elite" installer (index 2) turns "advanced_crushing_factory" into
            // "elite_crushing_factory". An elite installer on a basic factory matches nothing, so
            // tiers cannot be skipped.
            String from = tier == 0 ? kind.machine() : TIERS[tier - 1] + "_" + kind.name() + "_factory";
            if (machine.value().equals(from)) {
                return MekanizedContent.key(installerTier + "_" + kind.name() + "_factory");
            }
        }
        return null;
    }

    /** Lanes per tier. */
    public static final Map<String, Integer> LANES_BY_TIER = Map.of(
            "basic", 3, "advanced", 5, "elite", 7, "ultimate", 9);
}
