/*
 * Declares the chemistry content of the addon: eleven processing recipe types, a chemical and a
 * fluid distributing network, four tiers each of tubes and pipes, and a catalogue of machine types
 * ending with tiered and creative tanks. The public constants are built during class
 * initialization, and register then hands recipe types, networks, transports and a freshly built
 * machine list to the registration context in that order. Machines are assembled on MachineType
 * builders through small helpers: chemicalTank and withBuckets add storages, input and output
 * derive port groups from their filter, and process binds recipe inputs to an "output" storage.
 * withEnergy wraps each non-tank machine's behavior in energy-slot conversion and ejection.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineBehavior;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.PortDirection;
import fr.syrelia.machineengine.api.machine.ProcessingBehavior;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.network.NetworkBehavior;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.process.ProcessBinding;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pressurized tubes, mechanical pipes, the chemical/fluid tanks, and the chemistry machine line. */
public final class ChemistryMachines {

    private ChemistryMachines() {}

    /**
     * Each recipe type is keyed under the addon namespace by recipeType and typed to
     * ProcessingRecipe, so machines and recipe filters below refer to these same instances.
     */
    public static final RecipeType<ProcessingRecipe> OXIDIZING = recipeType("oxidizing");
    public static final RecipeType<ProcessingRecipe> CHEMICAL_INFUSING = recipeType("chemical_infusing");
    public static final RecipeType<ProcessingRecipe> INJECTING = recipeType("injecting");
    public static final RecipeType<ProcessingRecipe> DISSOLUTION = recipeType("dissolution");
    public static final RecipeType<ProcessingRecipe> WASHING = recipeType("washing");
    public static final RecipeType<ProcessingRecipe> CRYSTALLIZING = recipeType("crystallizing");
    public static final RecipeType<ProcessingRecipe> SEPARATING = recipeType("separating");
    public static final RecipeType<ProcessingRecipe> CONDENSING = recipeType("condensing");
    public static final RecipeType<ProcessingRecipe> DECONDENSING = recipeType("decondensing");
    public static final RecipeType<ProcessingRecipe> BUCKET_FILLING = recipeType("bucket_filling");
    public static final RecipeType<ProcessingRecipe> BUCKET_DRAINING = recipeType("bucket_draining");

    /**
     * register hands only the types in this list to the context, so a new recipe type constant
     * must also be added here to be registered.
     */
    public static final List<RecipeType<ProcessingRecipe>> RECIPE_TYPES = List.of(
            OXIDIZING, CHEMICAL_INFUSING, INJECTING, DISSOLUTION, WASHING, CRYSTALLIZING,
            SEPARATING, CONDENSING, DECONDENSING, BUCKET_FILLING, BUCKET_DRAINING);

    private static RecipeType<ProcessingRecipe> recipeType(String name) {
        return RecipeType.of(MekanizedContent.key(name), ProcessingRecipe.class);
    }

    /**
     * groupOf compares filters by identity, so ports must pass this exact instance, not a narrowed
     * copy such as IS_FLUID.and(...), to land in the "fluid" group.
     */
    static final ResourcePredicate IS_FLUID = ResourcePredicate.category(MekanizedContent.FLUID);

    /**
     * TUBES are bound to the chemical network and PIPES to the fluid network, and each transport
     * filters what it carries with the matching predicate.
     */
    public static final NetworkType CHEMICAL_NETWORK = NetworkType.of(
            MekanizedContent.key("chemical"), NetworkBehavior.distributing());
    public static final NetworkType FLUID_NETWORK = NetworkType.of(
            MekanizedContent.key("fluid"), NetworkBehavior.distributing());

    /* ---------------- transport lines ---------------- */

    private static final String[] TIERS = {"basic", "advanced", "elite", "ultimate"};

    /**
     * Static fields initialize in textual order, so TIERS must stay declared above these lists.
     * The rates pair with TIERS by index: the basic pressurized tube gets 750 and the ultimate one
     * gets 256_000.
     */
    public static final List<TransportType> TUBES = transports(
            "pressurized_tube", CHEMICAL_NETWORK, MekanizedRegistry.IS_CHEMICAL,
            750, 2_000, 64_000, 256_000);
    public static final List<TransportType> PIPES = transports(
            "mechanical_pipe", FLUID_NETWORK, IS_FLUID,
            250, 1_000, 8_000, 32_000);

    /**
     * Builds one transport per tier with keys such as "basic_pressurized_tube". Fewer rates than
     * tiers would throw ArrayIndexOutOfBoundsException during class initialization, and extra
     * rates are ignored.
     */
    private static List<TransportType> transports(String family, NetworkType network,
                                                            ResourcePredicate filter, long... rates) {
        List<TransportType> transports = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++)
            transports.add(TransportType.of(
                    MekanizedContent.key(TIERS[i] + "_" + family), network, rates[i], filter));
        // List.copyOf returns an unmodifiable list, so TUBES and PIPES cannot be altered after
        // initialization.
        return List.copyOf(transports);
    }

    static void register(RegistrationContext context) {
        RECIPE_TYPES.forEach(context.recipeTypes()::register);
        context.networkTypes().register(CHEMICAL_NETWORK);
        context.networkTypes().register(FLUID_NETWORK);
        TUBES.forEach(context.transportTypes()::register);
        PIPES.forEach(context.transportTypes()::register);
        // machines() builds a new catalogue on every call rather than caching it.
        machines().forEach(context.machineTypes()::register);
    }

    /* ---------------- machine catalogue ---------------- */

    static List<MachineType> machines() {
        List<MachineType> machines = new ArrayList<>();
        // The oxidizer's single item slot only takes items that are OXIDIZING inputs. Its output
        // port gets the "chemical" group because it is given the bare IS_CHEMICAL instance.
        machines.add(BasicMachines.base("chemical_oxidizer", 20_000)
                .storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(OXIDIZING)))
                .storage(chemicalTank("output", 10_000, MekanizedRegistry.IS_CHEMICAL))
                .port(PortDefinition.builder("input", "input").direction(PortDirection.INPUT).group("items").build())
                .port(output("output", MekanizedRegistry.IS_CHEMICAL))
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(process(OXIDIZING, List.of("input")))).build());

        // The two input tanks reject chemicals that infusing never uses. Their ports still filter
        // with the bare IS_CHEMICAL, because the combined predicate would not match in groupOf and
        // would make them "items" ports. The left and right ports are pinned to their matching
        // sides, and the output is pinned to the front.
        ResourcePredicate infused = MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(CHEMICAL_INFUSING));
        machines.add(BasicMachines.base("chemical_infuser", 80_000)
                .storage(chemicalTank("left", 10_000, infused))
                .storage(chemicalTank("right", 10_000, infused))
                .storage(chemicalTank("output", 10_000, MekanizedRegistry.IS_CHEMICAL))
                .port(input("left", MekanizedRegistry.IS_CHEMICAL, RelativeSide.LEFT))
                .port(input("right", MekanizedRegistry.IS_CHEMICAL, RelativeSide.RIGHT))
                .port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.FRONT).group("chemical").build())
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(process(CHEMICAL_INFUSING, List.of("left", "right")))).build());

        machines.add(BasicMachines.chemicalMachine("chemical_injection_chamber", INJECTING, 160_000, 210, false).build());

        // Only the item slot is a recipe input here: the chemical tank sits in the third binding
        // list next to "energy", the list process fills with energy alone. Its tank filter keeps
        // only chemicals that appear as a DISSOLUTION cost.
        machines.add(BasicMachines.base("chemical_dissolution_chamber", 160_000)
                .storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(DISSOLUTION)))
                .storage(chemicalTank("chemical", 10_000, MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.costOf(DISSOLUTION))))
                .storage(chemicalTank("output", 10_000, MekanizedRegistry.IS_CHEMICAL))
                .port(PortDefinition.builder("input", "input").direction(PortDirection.INPUT).group("items").build())
                .port(input("chemical", MekanizedRegistry.IS_CHEMICAL))
                .port(output("output", MekanizedRegistry.IS_CHEMICAL))
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(ProcessingBehavior.of(DISSOLUTION, new ProcessBinding(
                        List.of("input"), "output", List.of("energy", "chemical"))))).build());

        // withBuckets adds a 10_000 fluid tank limited to washing fluids, a fill-only bucket slot
        // and a fluid input port. The recipe reads the chemical "input" tank and that "fluid"
        // tank, and buckets adds only the BUCKET_FILLING conversion after the energy slot.
        machines.add(withBuckets(BasicMachines.base("chemical_washer", 80_000), "fluid", 10_000, true, false,
                        IS_FLUID.and(RecipeFilters.usedBy(WASHING)), true)
                .storage(chemicalTank("input", 10_000, MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(WASHING))))
                .storage(chemicalTank("output", 10_000, MekanizedRegistry.IS_CHEMICAL))
                .port(input("input", MekanizedRegistry.IS_CHEMICAL))
                .port(output("output", MekanizedRegistry.IS_CHEMICAL))
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(process(WASHING, List.of("input", "fluid")),
                        buckets("fluid", true, false))).build());

        // The crystallizer turns a chemical tank into items, so its output is a slot storage that
        // accepts any item and belongs to the "items" port group.
        machines.add(BasicMachines.base("chemical_crystallizer", 20_000)
                .storage(chemicalTank("input", 10_000, MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(CRYSTALLIZING))))
                .storage(StorageDefinition.slots("output", 1, 64).filter(Items.anyItem()))
                .port(input("input", MekanizedRegistry.IS_CHEMICAL))
                .port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT).group("items").build())
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(process(CRYSTALLIZING, List.of("input")))).build());

        // The separator's fluid tank is named "input" and holds 24_000, and its product goes to a
        // two-slot storage filtered to chemicals rather than to a tank.
        machines.add(withBuckets(BasicMachines.base("electrolytic_separator", 160_000), "input", 24_000, true, false,
                        IS_FLUID.and(RecipeFilters.usedBy(SEPARATING)), true)
                .storage(StorageDefinition.slots("output", 2, 2_400).filter(MekanizedRegistry.IS_CHEMICAL))
                .port(output("output", MekanizedRegistry.IS_CHEMICAL))
                .upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(process(SEPARATING, List.of("input")),
                        buckets("input", true, false))).build());

        // Here withBuckets is asked for both bucket kinds and no automatic input port. The
        // explicit ports then make the left side the chemical input and the right side the fluid
        // output. ChemistryBehaviors.rotary receives the CONDENSING binding (chemical to fluid)
        // and the DECONDENSING binding (fluid to chemical), and the MODE data key is declared on
        // the machine.
        machines.add(withBuckets(BasicMachines.base("rotary_condensentrator", 20_000), "fluid", 10_000, true, true, IS_FLUID, false)
                .storage(chemicalTank("chemical", 10_000, MekanizedRegistry.IS_CHEMICAL))
                .port(PortDefinition.builder("chemical", "chemical").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.LEFT).group("chemical").build())
                .port(PortDefinition.builder("fluid", "fluid").direction(PortDirection.OUTPUT)
                        .filter(IS_FLUID).sides(RelativeSide.RIGHT).group("fluid").build())
                .data(ChemistryBehaviors.MODE).upgradeSlots(2, ChemistryMachines::upgrade)
                .behavior(withEnergy(ChemistryBehaviors.rotary(
                        ProcessingBehavior.of(CONDENSING, new ProcessBinding(List.of("chemical"), "fluid", List.of("energy"))),
                        ProcessingBehavior.of(DECONDENSING, new ProcessBinding(List.of("fluid"), "chemical", List.of("energy")))),
                        buckets("fluid", true, true))).build());

        // The pump has drain-only bucket handling and outputs fluid on every side except the
        // bottom. Besides the standard upgrades, its upgrade slots also accept the filter upgrade.
        machines.add(withBuckets(BasicMachines.base("electric_pump", 40_000), "fluid", 10_000, false, true, IS_FLUID, false)
                .port(PortDefinition.builder("fluid", "fluid").direction(PortDirection.OUTPUT).filter(IS_FLUID)
                        .sides(RelativeSide.FRONT, RelativeSide.BACK, RelativeSide.LEFT, RelativeSide.RIGHT, RelativeSide.TOP)
                        .group("fluid").build())
                .upgradeSlots(2, upgrade -> upgrade(upgrade) || upgrade.equals(MekanizedRegistry.FILTER_UPGRADE))
                .behavior(withEnergy(ChemistryBehaviors.pump("fluid", "energy", 2_000, 20, 32),
                        buckets("fluid", false, true))).build());

        // Tanks: { capacity, output per tick } per tier.
        long[][] chemicalTanks = {{64_000, 1_000}, {256_000, 16_000}, {1_024_000, 128_000}, {8_192_000, 512_000}};
        // The loop pairs row i of each table with TIERS[i], so both tables need one row per tier;
        // for example, the elite chemical tank gets 1_024_000 capacity and 128_000 output per
        // tick.
        long[][] fluidTanks = {{32_000, 1_000}, {64_000, 4_000}, {128_000, 16_000}, {256_000, 64_000}};
        for (int i = 0; i < TIERS.length; i++) {
            machines.add(chemicalTankBlock(TIERS[i] + "_chemical_tank", chemicalTanks[i][0], chemicalTanks[i][1], false));
            machines.add(fluidTankBlock(TIERS[i] + "_fluid_tank", fluidTanks[i][0], fluidTanks[i][1], false));
        }
        // The creative tanks take Long.MAX_VALUE >> 2 (2,305,843,009,213,693,951) as capacity and
        // reuse the ultimate tier's output rates, with the creative flag passed through to the
        // tank behavior.
        machines.add(chemicalTankBlock("creative_chemical_tank", Long.MAX_VALUE >> 2, 512_000, true));
        machines.add(fluidTankBlock("creative_fluid_tank", Long.MAX_VALUE >> 2, 64_000, true));
        return machines;
    }

    /* ---------------- builder sugar ---------------- */


    private static boolean upgrade(UpgradeType upgrade) {
        // Delegates to the registry's standard upgrade set; the electric pump extends this check
        // with the filter upgrade.
        return MekanizedRegistry.standardUpgrade(upgrade);
    }

    /**
     * Tank storage whose filter decides what may enter, independently of the port filters declared
     * on the machine.
     */
    private static StorageDefinition chemicalTank(String id, long capacity, ResourcePredicate filter) {
        return StorageDefinition.tank(id, capacity).filter(filter);
    }

    /** An input port named after its tank, optionally limited to the given sides. */
    private static PortDefinition input(String storage, ResourcePredicate filter, RelativeSide... sides) {
        // The port id and its storage id are both the storage name, and the group comes from the
        // filter's identity.
        PortDefinition.Builder port = PortDefinition.builder(storage, storage)
                .direction(PortDirection.INPUT).filter(filter).group(groupOf(filter));
        // Builder.sides takes the first side separately from the rest. When no sides are passed,
        // sides is not called at all and the port keeps the builder's default.
        if (sides.length > 0) port.sides(sides[0], Arrays.copyOfRange(sides, 1, sides.length));
        return port.build();
    }

    /**
     * Unlike input, this never restricts sides.
     */
    private static PortDefinition output(String storage, ResourcePredicate filter) {
        return PortDefinition.builder(storage, storage)
                .direction(PortDirection.OUTPUT).filter(filter).group(groupOf(filter)).build();
    }

    /** The port group for a filter; anything unrecognised counts as items. */
    static String groupOf(ResourcePredicate filter) {
        // Matching is by reference, so a composed predicate such as IS_CHEMICAL.and(...) falls
        // through to "items" even when it only admits chemicals.
        if (filter == MekanizedRegistry.IS_ENERGY) return "energy";
        if (filter == MekanizedRegistry.IS_CHEMICAL) return "chemical";
        if (filter == IS_FLUID) return "fluid";
        return "items";
    }

    /**
     * Every machine using this helper must name its result storage "output", and energy is the
     * only cost storage it binds.
     */
    private static MachineBehavior.Factory process(RecipeType<ProcessingRecipe> recipes, List<String> inputs) {
        return ProcessingBehavior.of(recipes,
                new ProcessBinding(inputs, "output", List.of("energy")));
    }

    /** Wraps a behavior with the energy-slot conversion (first) and any extra conversions, then ejection. */
    private static MachineBehavior.Factory withEnergy(MachineBehavior.Factory inner, ConvertingBehavior.Conversion... more) {
        // The varargs are copied into an ArrayList because List.of is immutable and addFirst has
        // to insert the energy conversion at index 0. EjectBehavior is applied last, so it is the
        // outermost wrapper.
        List<ConvertingBehavior.Conversion> conversions = new ArrayList<>(List.of(more));
        conversions.addFirst(new ConvertingBehavior.Conversion("energy_slot", "energy", MekanizedRegistry.ENERGY_CONVERSION));
        return EjectBehavior.of(
                ConvertingBehavior.of(inner, conversions.toArray(ConvertingBehavior.Conversion[]::new)));
    }

    /** Adds a fluid tank with bucket-in/out slots. fill/drain choose the accepted buckets, accepts filters the tank. */
    private static MachineType.Builder withBuckets(MachineType.Builder builder, String tank, long capacity,
                                                   boolean fill, boolean drain, ResourcePredicate accepts,
                                                   boolean inputPort) {
        // If both flags are set, items accepted by either bucket recipe may enter; if only fill is
        // set, filling inputs; in every other case, including both flags false, draining inputs.
        ResourcePredicate buckets = fill && drain
                ? RecipeFilters.inputOf(BUCKET_FILLING).or(RecipeFilters.inputOf(BUCKET_DRAINING))
                : fill ? RecipeFilters.inputOf(BUCKET_FILLING) : RecipeFilters.inputOf(BUCKET_DRAINING);
        // Both bucket storages hold one slot of 16, and bucket_out accepts any item so either
        // conversion can deposit its result there.
        builder.storage(StorageDefinition.tank(tank, capacity).filter(accepts))
                .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(buckets))
                .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()));
        // The port filters with the bare IS_FLUID so that groupOf gives it the "fluid" group,
        // while the tank's own accepts filter still narrows what gets stored.
        if (inputPort) builder.port(input(tank, IS_FLUID));
        return builder;
    }

    private static ConvertingBehavior.Conversion[] buckets(String tank, boolean fill, boolean drain) {
        // Filling is added before draining. Both conversions share bucket_in and bucket_out, and
        // with both flags false the array is empty.
        List<ConvertingBehavior.Conversion> conversions = new ArrayList<>();
        if (fill) conversions.add(new ConvertingBehavior.Conversion("bucket_in", tank, BUCKET_FILLING, "bucket_out"));
        if (drain) conversions.add(new ConvertingBehavior.Conversion("bucket_in", tank, BUCKET_DRAINING, "bucket_out"));
        return conversions.toArray(ConvertingBehavior.Conversion[]::new);
    }

    /* ---------------- tank blocks ---------------- */

    private static MachineType chemicalTankBlock(String name, long capacity, long output, boolean creative) {
        // Tank blocks have no energy storage and skip withEnergy and ejection. Chemical enters on
        // every side but the front and leaves through the front at the tier rate, and the chemical
        // slot is converted into the tank through CHEMICAL_CONVERSION.
        return MachineType.builder(MekanizedContent.key(name))
                .storage(chemicalTank("chemical", capacity, MekanizedRegistry.IS_CHEMICAL))
                .storage(StorageDefinition.slots("chemical_slot", 1, 64)
                        .filter(RecipeFilters.inputOf(MekanizedRegistry.CHEMICAL_CONVERSION)))
                .port(PortDefinition.builder("in", "chemical").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL)
                        .sides(RelativeSide.BACK, RelativeSide.LEFT, RelativeSide.RIGHT, RelativeSide.TOP, RelativeSide.BOTTOM)
                        .group("chemical").build())
                .port(PortDefinition.builder("out", "chemical").direction(PortDirection.OUTPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.FRONT)
                        .ratePerTick(output).group("chemical").build())
                .behavior(ConvertingBehavior.of(
                        ChemistryBehaviors.tank("chemical", RelativeSide.FRONT, output, creative),
                        new ConvertingBehavior.Conversion("chemical_slot", "chemical", MekanizedRegistry.CHEMICAL_CONVERSION)))
                .build();
    }

    private static MachineType fluidTankBlock(String name, long capacity, long output, boolean creative) {
        // The layout is mirrored for fluids: fluid enters on every side but the bottom and leaves
        // downward at the tier rate, and both bucket conversions feed the same bucket slots.
        return MachineType.builder(MekanizedContent.key(name))
                .storage(StorageDefinition.tank("fluid", capacity).filter(IS_FLUID))
                .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(RecipeFilters.inputOf(BUCKET_FILLING)
                        .or(RecipeFilters.inputOf(BUCKET_DRAINING))))
                .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()))
                .port(PortDefinition.builder("in", "fluid").direction(PortDirection.INPUT)
                        .filter(IS_FLUID).sides(RelativeSide.TOP, RelativeSide.FRONT, RelativeSide.BACK,
                                RelativeSide.LEFT, RelativeSide.RIGHT).group("fluid").build())
                .port(PortDefinition.builder("out", "fluid").direction(PortDirection.OUTPUT)
                        .filter(IS_FLUID).sides(RelativeSide.BOTTOM).ratePerTick(output)
                        .group("fluid").build())
                .behavior(ConvertingBehavior.of(
                        ChemistryBehaviors.tank("fluid", RelativeSide.BOTTOM, output, creative),
                        buckets("fluid", true, true)))
                .build();
    }
}
