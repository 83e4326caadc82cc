package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.item.Items;
import fr.syrelia.machineengine.api.machine.MachineDataKey;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.multiblock.MultiblockMember;
import fr.syrelia.machineengine.api.multiblock.MultiblockShape;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.ChemistryMachines;
import fr.syrelia.mekanized.machine.ConvertingBehavior;
import fr.syrelia.mekanized.machine.DataKeys;
import fr.syrelia.mekanized.machine.MachineParts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;

/**
 * Content-body declarations for the Mekanized multiblocks: which blocks form each one
 * ({@link MultiblockType}s) and the stage machines whose tanks hold the multiblock's own pooled
 * resources.
 */
public final class MultiblockMachines {
    /**
     * These match the predicates in ReactorMachines but are kept private to this class.
     */
    private static final ResourcePredicate IS_ENERGY = ResourcePredicate.type(MekanizedContent.ENERGY);
    private static final ResourcePredicate IS_CHEMICAL = ResourcePredicate.category(MekanizedContent.CHEMICAL);
    private static final ResourcePredicate IS_FLUID = ResourcePredicate.category(MekanizedContent.FLUID);
    /** Air blocks that may sit inside a hollow multiblock. */
    private static final Set<Key> AIR = Set.of(Key.key("minecraft", "air"), Key.key("minecraft", "cave_air"),
        Key.key("minecraft", "void_air"));

    /** The material tiers; each block id is {@code <tier>_<kind>}. */
    private static final String[] TIERS = {"basic", "advanced", "elite", "ultimate"};

    /** Fluid mB each dynamic-tank block adds to the pooled fluid capacity. */
    public static final ConfigKey<Long> TANK_FLUID_PER_BLOCK =
        ConfigKey.whole("fluid-per-block", 350_000L, 1, 1_000_000_000_000L).clamped();
    /** Chemical mB each dynamic-tank block adds to the pooled chemical capacity. */
    public static final ConfigKey<Long> TANK_CHEMICAL_PER_BLOCK =
        ConfigKey.whole("chemical-per-block", 16_000_000L, 1, 1_000_000_000_000L).clamped();

    /** Input mB each evaporation level consumes per tick. */
    public static final ConfigKey<Long> EVAPORATION_PER_LEVEL =
        ConfigKey.whole("input-per-level-per-tick", 10L, 1, 1_000_000_000_000L).clamped();
    /** Input tank capacity each evaporation level adds. */
    public static final ConfigKey<Long> EVAPORATION_TANK_PER_LEVEL =
        ConfigKey.whole("input-tank-per-level", 16_000L, 1, 1_000_000_000_000L).clamped();
    /** Output tank capacity, independent of the tower's height. */
    public static final ConfigKey<Long> EVAPORATION_OUTPUT_TANK =
        ConfigKey.whole("output-tank", 10_000L, 1, 1_000_000_000_000L).clamped();

    /** Per-cell capacity by material tier (basic…ultimate). */
    public static final List<ConfigKey<Long>> CELLS = tiers("cell-capacity",
        8_000_000_000L, 64_000_000_000L, 512_000_000_000L, 4_000_000_000_000L);
    /** Per-provider output by material tier. */
    public static final List<ConfigKey<Long>> PROVIDERS = tiers("provider-output",
        256_000L, 2_048_000L, 16_384_000L, 131_072_000L);

    /** dynamic tank: pooled fluid and chemical capacity scale with the structure's volume. */
    public static final MultiblockType DYNAMIC_TANK = new MultiblockType(MekanizedContent.key("dynamic_tank"),
        new MultiblockShape.Box(MekanizedContent.key("dynamic_tank"),
            Set.of(MekanizedContent.key("dynamic_tank"), MekanizedContent.key("dynamic_valve"),
                MekanizedContent.key("structural_glass")),
            AIR::contains),
        (structure, options) -> Map.of(
            "fluid", structure.volume() * options.get(TANK_FLUID_PER_BLOCK),
            "chemical", structure.volume() * options.get(TANK_CHEMICAL_PER_BLOCK)));

    /** induction matrix: pooled energy from the cell tier, throughput from the providers. */
    public static final MultiblockType INDUCTION_MATRIX = new MultiblockType(
        MekanizedContent.key("induction_matrix"),
        new MultiblockShape.Box(MekanizedContent.key("induction_casing"),
            Set.of(MekanizedContent.key("induction_casing"), MekanizedContent.key("induction_port"),
                MekanizedContent.key("structural_glass")),
            block -> AIR.contains(block)
                || block.value().endsWith("_induction_cell")
                || block.value().endsWith("_induction_provider")),
        (structure, options) -> Map.of("energy", sum(structure, "_induction_cell", CELLS, options)));

    /**
     * This recipe type is registered in register and handed to the tower's Evaporation.
     */
    public static final RecipeType<ProcessingRecipe> EVAPORATING =
        RecipeType.of(MekanizedContent.key("evaporating"),
            ProcessingRecipe.class);

    /** thermal evaporation tower: input capacity grows with height. */
    public static final MultiblockType THERMAL_EVAPORATION = new MultiblockType(
        MekanizedContent.key("thermal_evaporation"),
        new MultiblockShape.Box(MekanizedContent.key("thermal_evaporation_block"),
            Set.of(MekanizedContent.key("thermal_evaporation_block"),
                MekanizedContent.key("thermal_evaporation_valve"),
                MekanizedContent.key("thermal_evaporation_controller")),
            AIR::contains, 3, 18, 4, true,
            MekanizedContent.key("thermal_evaporation_controller")),
        (structure, options) -> Map.of(
            "input", structure.height() * options.get(EVAPORATION_TANK_PER_LEVEL),
            "output", options.get(EVAPORATION_OUTPUT_TANK)));

    /** All multiblock types. */
    public static final List<MultiblockType> TYPES = List.of(DYNAMIC_TANK, INDUCTION_MATRIX,
        THERMAL_EVAPORATION, Boilers.BOILER, Turbines.TURBINE, Fission.FISSION, Fusion.FUSION, Sps.SPS);

    /** The mode a multiblock port works in, set by the operator; defaults to input. */
    public static final MachineDataKey<String> PORT_MODE = DataKeys.string("port_mode", "input");

    private MultiblockMachines() {
    }

    /**
     * The member wiring every multiblock block kind shares: membership in the given types, with
     * ports following {@link #PORT_MODE}.
     */
    public static MultiblockMember.Builder members(List<MultiblockType> types) {
        // Every member ports read PORT_MODE, so a block that uses ports must also declare that
        // data key.
        return MultiblockMember.of(types).portMode(PORT_MODE);
    }

    /** The total of {@code <tier><suffix>} blocks in the structure, scaled by their tier's config value. */
    static long sum(MultiblockStructure structure, String suffix, List<ConfigKey<Long>> perTier,
                    BlockOptions options) {
        // Only the four tiers in TIERS are counted, and other block ids with the suffix add
        // nothing. For example, two basic cells and one elite cell give 2 × 8,000,000,000 +
        // 512,000,000,000 = 528,000,000,000 with the defaults.
        long total = 0;
        // perTier must list its keys in TIERS order with at least one per tier. CELLS and
        // PROVIDERS are built that way by tiers.
        for (int i = 0; i < TIERS.length; i++) {
            total += structure.count(MekanizedContent.key(TIERS[i] + suffix))
                * options.get(perTier.get(i));
        }
        return total;
    }

    /**
     * Pass one default per tier in TIERS order. More defaults than tiers throws an
     * ArrayIndexOutOfBoundsException.
     */
    private static List<ConfigKey<Long>> tiers(String name, long... defaults) {
        List<ConfigKey<Long>> keys = new ArrayList<>();
        for (int i = 0; i < defaults.length; i++) {
            // Keys are named "<name>.<tier>", for example "cell-capacity.elite". The minimum of 0
            // lets a tier contribute nothing.
            keys.add(ConfigKey.whole(name + "." + TIERS[i], defaults[i], 0, 9_223_372_036_854L).clamped());
        }
        // The list is unmodifiable, so the tier order cannot shift after class load.
        return List.copyOf(keys);
    }

    public static void register(RegistrationContext context) {
        // The multiblock types are registered before the member machines that refer to them.
        TYPES.forEach(context.multiblockTypes()::register);
        context.recipeTypes().register(EVAPORATING);
        // thermal evaporation: the frame runs the evaporation and fills and drains buckets.
        var tower = List.of(THERMAL_EVAPORATION);
        // Both bucket conversions send their results to the same "bucket_out" slot. Evaporation
        // runs on the frame every 20 ticks.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("thermal_evaporation_block"))
            .storage(StorageDefinition.tank("input", 1).filter(IS_FLUID))
            .storage(StorageDefinition.tank("output", 1).filter(IS_FLUID))
            .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(Items.anyItem()))
            .storage(StorageDefinition.slots("output_bucket", 1, 16).filter(Items.anyItem()))
            .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()))
            .behavior(ConvertingBehavior.of(members(tower).frame(
                    new Evaporation(EVAPORATING), Evaporation.EVERY_TICKS),
                new ConvertingBehavior.Conversion("bucket_in", "input",
                    ChemistryMachines.BUCKET_FILLING, "bucket_out"),
                new ConvertingBehavior.Conversion("output_bucket", "output",
                    ChemistryMachines.BUCKET_DRAINING, "bucket_out")))
            .build());
        // The valve is wired to the tower's "input" and "output" storages. Its own "fluid" tank is
        // the one exposed through its port.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("thermal_evaporation_valve"))
            .storage(StorageDefinition.tank("fluid", 1).filter(IS_FLUID))
            .port(PortDefinition.builder("fluid", "fluid").filter(IS_FLUID).group("fluid").build())
            .data(PORT_MODE)
            .behavior(members(tower).valve(List.of("input"), List.of("output")))
            .build());
        // The controller is required by the tower's shape but does no work itself.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("thermal_evaporation_controller"))
            .behavior(members(tower).frame())
            .build());
        // Dynamic tank and induction matrix: frames, valves and ports of each structure.
        var tank = List.of(DYNAMIC_TANK);
        // The matrix list is shared by the casing and the port.
        var matrix = List.of(INDUCTION_MATRIX);
        // Buckets act only on the pooled fluid, never on the chemical tank.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("dynamic_tank"))
            .storage(StorageDefinition.tank("fluid", 1).filter(IS_FLUID))
            .storage(StorageDefinition.tank("chemical", 1).filter(IS_CHEMICAL))
            .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(Items.anyItem()))
            .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()))
            .behavior(MachineParts.withBuckets(members(tank).frame(), "fluid"))
            .build());
        // The valve is built as exclusive and exposes both the fluid and the chemical tank through
        // its ports.
        context.machineTypes().register(valve("dynamic_valve", tank, List.of("fluid", "chemical"), true)
            .port(PortDefinition.builder("fluid", "fluid").filter(IS_FLUID).group("fluid").build())
            .port(PortDefinition.builder("chemical", "chemical").filter(IS_CHEMICAL).group("chemical").build())
            .build());
        // Glass is shared by two structures, so one block kind counts toward either one.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("structural_glass"))
            .behavior(members(List.of(DYNAMIC_TANK, INDUCTION_MATRIX)).frame())
            .build());
        // The casing holds the matrix's pooled energy. Its capacity comes from the cells, as set
        // in INDUCTION_MATRIX.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("induction_casing"))
            .storage(StorageDefinition.tank("energy", 1).filter(IS_ENERGY))
            .behavior(members(matrix).frame())
            .build());
        // The port's throughput is the summed output of the structure's providers.
        context.machineTypes().register(MachineType.builder(MekanizedContent.key("induction_port"))
            .storage(StorageDefinition.tank("energy", 1).filter(IS_ENERGY))
            .port(PortDefinition.builder("energy", "energy").filter(IS_ENERGY).group("energy").build())
            .data(PORT_MODE)
            .behavior(members(matrix).port("energy", (structure, options) ->
                sum(structure, "_induction_provider", PROVIDERS, options)))
            .build());
    }

    /** A valve holding the listed storages for the given multiblock types. */
    private static MachineType.Builder valve(String name, List<MultiblockType> types, List<String> storages,
                                              boolean exclusive) {
        // A tank is added only for "fluid" and "chemical". Any other name is still passed to the
        // valve behavior, but without a storage behind it.
        // Its ports follow PORT_MODE like every member's, so the key is declared here.
        MachineType.Builder builder = MachineType.builder(MekanizedContent.key(name)).data(PORT_MODE);
        if (storages.contains("fluid")) {
            builder.storage(StorageDefinition.tank("fluid", 1).filter(IS_FLUID));
        }
        if (storages.contains("chemical")) {
            builder.storage(StorageDefinition.tank("chemical", 1).filter(IS_CHEMICAL));
        }
        // Every storage name passed here is wired to the valve, including ones this method adds no
        // tank for.
        return builder.behavior(members(types).valve(storages, exclusive));
    }
}
