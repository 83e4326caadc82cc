/*
 * Declares the recipe types, modifier and upgrade types, the energy network with its four cable
 * tiers, and the upgrade predicates the machine lines share. register() registers these and then
 * calls each machine line's own register in turn. Static fields initialize in declaration order,
 * so ENERGY_COST, ENERGY_NETWORK and IS_ENERGY are set before the upgrades and cables that read
 * them. An optional furnace recipe provider is held in a volatile field, set through
 * furnaceRecipes(), and added to the context only if it is non-null when register runs.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.network.NetworkBehavior;
import fr.syrelia.machineengine.api.network.NetworkType;
import fr.syrelia.machineengine.api.network.TransportType;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.Recipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.registry.ReloadContext;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.upgrade.Modifier;
import fr.syrelia.machineengine.api.upgrade.ModifierType;
import fr.syrelia.machineengine.api.upgrade.StandardModifiers;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.multiblock.MultiblockMachines;
import fr.syrelia.mekanized.multiblock.ReactorMachines;

import java.util.List;
import java.util.function.Consumer;

/**
 * The machine lines' shared vocabulary: recipe types, modifier types,
 * upgrades and network types, plus the registration of every machine line.
 */
public final class MekanizedRegistry {
    /**
     * Each constant is keyed by its name and bound to ProcessingRecipe through recipeType().
     */
    public static final RecipeType<ProcessingRecipe> ENRICHING = recipeType("enriching");
    public static final RecipeType<ProcessingRecipe> CRUSHING = recipeType("crushing");
    public static final RecipeType<ProcessingRecipe> SMELTING = recipeType("smelting");
    public static final RecipeType<ProcessingRecipe> COMPRESSING = recipeType("compressing");
    public static final RecipeType<ProcessingRecipe> COMBINING = recipeType("combining");
    public static final RecipeType<ProcessingRecipe> METALLURGIC_INFUSING = recipeType("metallurgic_infusing");
    public static final RecipeType<ProcessingRecipe> PURIFYING = recipeType("purifying");
    public static final RecipeType<ProcessingRecipe> SAWING = recipeType("sawing");
    /** Converts items in a chemical slot into the machine's chemical tank. */
    public static final RecipeType<ProcessingRecipe> CHEMICAL_CONVERSION = recipeType("chemical_conversion");
    /** Converts items in the energy slot into the machine's energy store. */
    public static final RecipeType<ProcessingRecipe> ENERGY_CONVERSION = recipeType("energy_conversion");

    /**
     * Only the types in this list are registered by register(); a type declared above but left out
     * here is not registered. INJECTING lives in ChemistryMachines and is not part of this list.
     */
    public static final List<RecipeType<ProcessingRecipe>> RECIPE_TYPES = List.of(ENRICHING, CRUSHING, SMELTING,
            COMPRESSING, COMBINING, METALLURGIC_INFUSING, PURIFYING, SAWING, CHEMICAL_CONVERSION, ENERGY_CONVERSION);

    public static final UpgradeType SPEED = UpgradeType.of(MekanizedContent.key("upgrade_speed"), 8,
            Modifier.multiplyTotal(StandardModifiers.PROCESS_DURATION, -250L),
            Modifier.multiplyTotal(StandardModifiers.PROCESS_COST, 333L),
            Modifier.add(StandardModifiers.PROCESSES_PER_TICK, 1L));
    public static final ModifierType ENERGY_CAPACITY = ModifierType.nonNegative(MekanizedContent.key("energy_capacity"));
    /** Energy cost per process. */
    public static final ModifierType ENERGY_COST = StandardModifiers.processCost(MekanizedContent.ENERGY_CATEGORY);
    /** Chemical cost per process. */
    public static final ModifierType CHEMICAL_COST = StandardModifiers.processCost(MekanizedContent.CHEMICAL);
    /**
     * Refers to ENERGY_COST and ENERGY_CAPACITY, which must stay declared above this line or they
     * would still be null when it is built.
     */
    public static final UpgradeType ENERGY_UPGRADE = UpgradeType.of(MekanizedContent.key("upgrade_energy"), 8,
            Modifier.multiplyTotal(ENERGY_COST, -200L),
            Modifier.addMultipliedBase(ENERGY_CAPACITY, 1000L));
    public static final UpgradeType CHEMICAL_UPGRADE = UpgradeType.of(MekanizedContent.key("upgrade_chemical"), 8,
            Modifier.multiplyTotal(CHEMICAL_COST, -200L));
    /**
     * These three upgrades carry no modifiers; a machine can detect them with installed(). Of the
     * three, only ANCHOR_UPGRADE is accepted by standardUpgrade.
     */
    public static final UpgradeType FILTER_UPGRADE = UpgradeType.of(MekanizedContent.key("upgrade_filter"), 1);
    public static final UpgradeType ANCHOR_UPGRADE = UpgradeType.of(MekanizedContent.key("upgrade_anchor"), 1);
    public static final UpgradeType STONE_GENERATOR_UPGRADE = UpgradeType.of(MekanizedContent.key("upgrade_stone_generator"), 1);

    /**
     * Iterated by register(); an upgrade left out of this list is not registered.
     */
    public static final List<UpgradeType> UPGRADES = List.of(
            SPEED, ENERGY_UPGRADE, CHEMICAL_UPGRADE, FILTER_UPGRADE, ANCHOR_UPGRADE, STONE_GENERATOR_UPGRADE);

    /**
     * Declared before CABLES, whose four transport types refer to it during initialization.
     */
    public static final NetworkType ENERGY_NETWORK = NetworkType.of(
            MekanizedContent.key("energy"), NetworkBehavior.distributing());

    /**
     * These predicates are package-private. LogisticsMachines uses IS_CHEMICAL for its factory
     * chemical tanks and ports.
     */
    static final ResourcePredicate IS_ENERGY = ResourcePredicate.type(MekanizedContent.ENERGY);
    static final ResourcePredicate IS_CHEMICAL = ResourcePredicate.category(MekanizedContent.CHEMICAL);

    /** Universal cable transfer rates, basic to ultimate. */
    public static final long[] CABLE_RATES = {8_000, 128_000, 1_024_000, 8_192_000};

    /** The four cable tiers — one type per tier. */
    public static final List<TransportType> CABLES = List.of(
            TransportType.of(MekanizedContent.key("basic_universal_cable"), ENERGY_NETWORK, CABLE_RATES[0], IS_ENERGY),
            TransportType.of(MekanizedContent.key("advanced_universal_cable"), ENERGY_NETWORK, CABLE_RATES[1], IS_ENERGY),
            TransportType.of(MekanizedContent.key("elite_universal_cable"), ENERGY_NETWORK, CABLE_RATES[2], IS_ENERGY),
            TransportType.of(MekanizedContent.key("ultimate_universal_cable"), ENERGY_NETWORK, CABLE_RATES[3], IS_ENERGY));

    /** Furnace recipe provider; registered by {@link #register} when set. */
    private static volatile Consumer<ReloadContext<Recipe>> furnaceRecipes;

    private MekanizedRegistry() {
    }

    /**
     * Sets the provider whose recipes {@link #register} adds to the context.
     */
    public static void furnaceRecipes(Consumer<ReloadContext<Recipe>> provider) {
        // A plain volatile write, so the last call wins. Only a provider set before register()
        // runs is added for that registration.
        furnaceRecipes = provider;
    }

    /** The upgrades the standard machines accept: speed, energy and anchor. */
    public static boolean standardUpgrade(UpgradeType upgrade) {
        // Compares against the three constants only, so FILTER, STONE_GENERATOR and CHEMICAL
        // upgrades are rejected.
        return upgrade.equals(SPEED) || upgrade.equals(ENERGY_UPGRADE) || upgrade.equals(ANCHOR_UPGRADE);
    }

    /** {@link #standardUpgrade} plus the chemical upgrade. */
    public static boolean chemicalUpgrade(UpgradeType upgrade) {
        // Factories whose chemical tank is a charged cost use this predicate as their upgrade
        // filter.
        return standardUpgrade(upgrade) || upgrade.equals(CHEMICAL_UPGRADE);
    }

    /** Whether at least one upgrade of the given type is installed. */
    public static boolean installed(MachineContext context, UpgradeType upgrade) {
        // Returns false for a machine with no upgrades, and also when the only matching entry has
        // a count of zero.
        return context.machine().upgrades().stream()
                .anyMatch(installed -> installed.type().equals(upgrade) && installed.count() > 0);
    }

    private static RecipeType<ProcessingRecipe> recipeType(String name) {
        return RecipeType.of(MekanizedContent.key(name), ProcessingRecipe.class);
    }

    /**
     * RecipeFilters.attach runs first. The recipe, modifier, upgrade, network and transport types
     * are registered before any machine line that refers to them.
     */
    public static void register(RegistrationContext context) {
        RecipeFilters.attach(context);
        RECIPE_TYPES.forEach(context.recipeTypes()::register);
        context.modifierTypes().register(ENERGY_CAPACITY);
        context.modifierTypes().register(CHEMICAL_COST);
        UPGRADES.forEach(context.upgradeTypes()::register);
        context.networkTypes().register(ENERGY_NETWORK);
        CABLES.forEach(context.transportTypes()::register);
        BasicMachines.machines().forEach(context.machineTypes()::register);
        // Reads the volatile field once, so the null check and the call below use the same
        // provider even if furnaceRecipes() is called concurrently.
        var furnaces = furnaceRecipes;
        if (furnaces != null) {
            context.recipes(furnaces::accept);
        }
        // Each machine line registers its own types. LogisticsMachines, for example, adds the item
        // network, its transporters, the sorter and the tiered factories.
        ChemistryMachines.register(context);
        LogisticsMachines.register(context);
        ReactionAndPigmentMachines.register(context);
        UtilityMachines.register(context);
        HeatMachines.register(context);
        AutomationMachines.register(context);
        ChunkLoaders.register(context);
        Entangloporters.register(context);
        Radiation.register(context);
        Liquifier.register(context);
        ModificationStation.register(context);
        ReactorMachines.register(context);
        MultiblockMachines.register(context);
    }
}
