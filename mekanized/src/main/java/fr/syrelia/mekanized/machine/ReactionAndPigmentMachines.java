/*
 * Defines seven processing recipe types and builds ten machine types for them, then registers both
 * through a RegistrationContext, recipe types first. Each machine pairs storages (item slots and
 * tanks) with ports of the same name, plus a behavior whose ProcessBinding names the storages a
 * recipe reads and writes. Input storages combine a category check with a RecipeFilters check, so
 * once recipes are known they accept what some recipe of the machine's type consumes. Helpers
 * share the port, tank-to-tank and item-plus-chemical layouts, and sunlit wraps a behavior so it
 * ticks only in daylight under an open, dry sky.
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
import fr.syrelia.machineengine.api.process.ProcessBinding;
import fr.syrelia.machineengine.api.recipe.ProcessingRecipe;
import fr.syrelia.machineengine.api.recipe.RecipeType;
import fr.syrelia.machineengine.api.resource.match.ResourcePredicate;
import fr.syrelia.machineengine.api.upgrade.UpgradeType;
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/** Registers the reaction, chemical, pigment and generator machines with their recipe types. */
public final class ReactionAndPigmentMachines {
    /**
     * Each machine's ProcessingBehavior and the RecipeFilters that gate its inputs use the same
     * constant, so both see one recipe set.
     */
    public static final RecipeType<ProcessingRecipe> REACTION = recipeType("reaction");
    public static final RecipeType<ProcessingRecipe> CENTRIFUGING = recipeType("centrifuging");
    public static final RecipeType<ProcessingRecipe> ACTIVATING = recipeType("activating");
    public static final RecipeType<ProcessingRecipe> NUCLEOSYNTHESIZING = recipeType("nucleosynthesizing");
    public static final RecipeType<ProcessingRecipe> PAINTING = recipeType("painting");
    public static final RecipeType<ProcessingRecipe> PIGMENT_EXTRACTING = recipeType("pigment_extracting");
    public static final RecipeType<ProcessingRecipe> PIGMENT_MIXING = recipeType("pigment_mixing");

    /**
     * Fluid category test used by the reaction chamber's fluid tank and port; the tank also ANDs
     * in a recipe check, the port does not.
     */
    private static final ResourcePredicate IS_FLUID = ResourcePredicate.category(MekanizedContent.FLUID);

    private ReactionAndPigmentMachines() {
    }

    @NotNull
    private static RecipeType<ProcessingRecipe> recipeType(@NotNull String name) {
        return RecipeType.of(MekanizedContent.key(name), ProcessingRecipe.class);
    }

    /**
     * A new recipe constant must also be added to this loop's list, or it is never registered
     * here; machine types come from a fresh machines() call.
     */
    static void register(@NotNull RegistrationContext context) {
        for (RecipeType<ProcessingRecipe> type : List.of(REACTION, CENTRIFUGING, ACTIVATING,
                NUCLEOSYNTHESIZING, PAINTING, PIGMENT_EXTRACTING, PIGMENT_MIXING)) {
            context.recipeTypes().register(type);
        }
        machines().forEach(context.machineTypes()::register);
    }

    /**
     * Builds the machine types in a fixed order into a new mutable list. The gas-burning
     * generator's fuel tank accepts a chemical only when its type key value is a GAS_FUELS key,
     * and the same map is passed to its burning behavior.
     */
    @NotNull
    static List<MachineType> machines() {
        // The reaction chamber binds three inputs (input, fluid, chemical) to the item output and
        // passes energy, then chemical_output, as the trailing lists; withBuckets is tied to the
        // fluid tank, and the two bucket slots get no ports here.
        List<MachineType> machines = new ArrayList<>();

        // Reactions take an item slot, a fluid tank and a chemical tank
        machines.add(BasicMachines.base("pressurized_reaction_chamber", 100_000)
                .storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(REACTION)))
                .storage(StorageDefinition.tank("fluid", 10_000).filter(IS_FLUID.and(RecipeFilters.usedBy(REACTION))))
                .storage(StorageDefinition.tank("chemical", 10_000)
                        .filter(MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(REACTION))))
                .storage(StorageDefinition.slots("output", 1, 64).filter(Items.anyItem()))
                .storage(StorageDefinition.tank("chemical_output", 10_000).filter(MekanizedRegistry.IS_CHEMICAL))
                .storage(StorageDefinition.slots("bucket_in", 1, 16).filter(Items.anyItem()))
                .storage(StorageDefinition.slots("bucket_out", 1, 16).filter(Items.anyItem()))
                .port(port("input", PortDirection.INPUT, Items.anyItem(), "items"))
                .port(port("fluid", PortDirection.INPUT, IS_FLUID, "fluid"))
                .port(port("chemical", PortDirection.INPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .port(port("output", PortDirection.OUTPUT, Items.anyItem(), "items"))
                .port(port("chemical_output", PortDirection.OUTPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .upgradeSlots(2, ReactionAndPigmentMachines::upgrade)
                .behavior(MachineParts.powered(MachineParts.withBuckets(ProcessingBehavior.of(REACTION,
                        new ProcessBinding(List.of("input", "fluid", "chemical"), "output",
                                List.of("energy"), List.of("chemical_output"))), "fluid")))
                .build());

        // chemical tank to chemical tank, then item plus chemical
        machines.add(chemicalToChemical("isotopic_centrifuge", CENTRIFUGING, 80_000, true).build());
        // With powered false, chemicalToChemical ignores the 0 capacity and adds no upgrade slots
        // or behavior, so the behavior set here is the sunlit-gated processor, whose binding names
        // no energy storage.
        machines.add(chemicalToChemical("solar_neutron_activator", ACTIVATING, 0, false)
                .behavior(sunlit(ProcessingBehavior.of(ACTIVATING, ProcessBinding.of("input", "output"))))
                .build());
        // Both use the item-plus-chemical layout and differ only in capacity and tank size:
        // 1,000,000 with a 1000 tank here, 40,000 with a 4000 tank for the painting machine.
        machines.add(itemAndChemical("antiprotonic_nucleosynthesizer", NUCLEOSYNTHESIZING, 1_000_000, 1000).build());
        machines.add(itemAndChemical("painting_machine", PAINTING, 40_000, 4000).build());

        machines.add(BasicMachines.base("pigment_extractor", 40_000)
                .storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(PIGMENT_EXTRACTING)))
                .storage(StorageDefinition.tank("output", 1000).filter(MekanizedRegistry.IS_CHEMICAL))
                .port(port("input", PortDirection.INPUT, Items.anyItem(), "items"))
                .port(port("output", PortDirection.OUTPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .upgradeSlots(2, ReactionAndPigmentMachines::upgrade)
                .behavior(MachineParts.powered(ProcessingBehavior.of(PIGMENT_EXTRACTING,
                        new ProcessBinding(List.of("input"), "output", List.of("energy")))))
                .build());

        // Both mixer input tanks share this filter, so either side takes any chemical a pigment
        // mixing recipe consumes; the ports check only for a chemical.
        ResourcePredicate mixed = MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(PIGMENT_MIXING));
        // Unlike the port helper, these ports are pinned to faces: the left tank fills from LEFT,
        // the right from RIGHT, and output leaves by FRONT.
        machines.add(BasicMachines.base("pigment_mixer", 40_000)
                .storage(StorageDefinition.tank("left", 1000).filter(mixed))
                .storage(StorageDefinition.tank("right", 1000).filter(mixed))
                .storage(StorageDefinition.tank("output", 1000).filter(MekanizedRegistry.IS_CHEMICAL))
                .port(PortDefinition.builder("left", "left").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.LEFT).group("chemical").build())
                .port(PortDefinition.builder("right", "right").direction(PortDirection.INPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.RIGHT).group("chemical").build())
                .port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT)
                        .filter(MekanizedRegistry.IS_CHEMICAL).sides(RelativeSide.FRONT).group("chemical").build())
                .upgradeSlots(2, ReactionAndPigmentMachines::upgrade)
                .behavior(MachineParts.powered(ProcessingBehavior.of(PIGMENT_MIXING,
                        new ProcessBinding(List.of("left", "right"), "output", List.of("energy")))))
                .build());

        // generators: burn a gas tank, or run on wind or sunlight
        machines.add(BasicMachines.generator("gas_burning_generator", 100_000)
                .storage(StorageDefinition.tank("fuel", 18_000)
                        .filter(MekanizedRegistry.IS_CHEMICAL.and((variant, tags) ->
                                GAS_FUELS.containsKey(variant.type().key().value()))))
                .port(port("fuel", PortDirection.INPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .behavior(EnergyBehaviors.gasBurning("fuel", GAS_FUELS))
                .build());
        // Wind and solar generators add no storages or ports and share a 200,000 capacity; only
        // the value passed to EnergyBehaviors differs (480 here, 300 for solar).
        machines.add(BasicMachines.generator("wind_generator", 200_000)
                .behavior(EnergyBehaviors.wind(480))
                .build());
        machines.add(BasicMachines.generator("advanced_solar_generator", 200_000)
                .behavior(EnergyBehaviors.solar(300))
                .build());
        return machines;
    }

    /** Accepts the standard Mekanized upgrades. */
    private static boolean upgrade(@NotNull UpgradeType type) {
        // Shared predicate for every upgradeSlots(2, …) call in this class, so changing it affects
        // all those machines.
        return MekanizedRegistry.standardUpgrade(type);
    }

    @NotNull
    private static PortDefinition port(@NotNull String storage, @NotNull PortDirection direction,
                                       @NotNull ResourcePredicate filter, @NotNull String group) {
        // The storage name is used for both builder arguments, and no sides are set, unlike the
        // pigment mixer ports.
        return PortDefinition.builder(storage, storage).direction(direction).filter(filter).group(group).build();
    }

    @NotNull
    private static MachineType.Builder chemicalToChemical(@NotNull String name,
                                                          @NotNull RecipeType<ProcessingRecipe> recipes,
                                                          long capacity, boolean powered) {
        // powered picks BasicMachines.base with the capacity; otherwise a bare builder keyed by
        // the name is used and capacity is ignored.
        MachineType.Builder builder = powered ? BasicMachines.base(name, capacity)
                : MachineType.builder(MekanizedContent.key(name));
        builder.storage(StorageDefinition.tank("input", 10_000)
                        .filter(MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(recipes))))
                .storage(StorageDefinition.tank("output", 10_000).filter(MekanizedRegistry.IS_CHEMICAL))
                .port(port("input", PortDirection.INPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .port(port("output", PortDirection.OUTPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"));
        // Only the powered variant gets two upgrade slots and a default input-to-output behavior
        // listing energy; the unpowered builder comes back without a behavior, so the caller adds
        // one.
        if (powered) {
            builder.upgradeSlots(2, ReactionAndPigmentMachines::upgrade)
                    .behavior(MachineParts.powered(ProcessingBehavior.of(recipes,
                            new ProcessBinding(List.of("input"), "output", List.of("energy")))));
        }
        return builder;
    }

    @NotNull
    private static MachineType.Builder itemAndChemical(@NotNull String name,
                                                       @NotNull RecipeType<ProcessingRecipe> recipes,
                                                       long capacity, long tank) {
        // The binding consumes both the item input and the chemical tank per recipe; the tank is
        // sized by the tank argument and ANDs chemical and recipe checks.
        return BasicMachines.base(name, capacity)
                .storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(recipes)))
                .storage(StorageDefinition.tank("chemical", tank)
                        .filter(MekanizedRegistry.IS_CHEMICAL.and(RecipeFilters.usedBy(recipes))))
                .storage(StorageDefinition.slots("output", 1, 64).filter(Items.anyItem()))
                .port(port("input", PortDirection.INPUT, Items.anyItem(), "items"))
                .port(port("chemical", PortDirection.INPUT, MekanizedRegistry.IS_CHEMICAL, "chemical"))
                .port(port("output", PortDirection.OUTPUT, Items.anyItem(), "items"))
                .upgradeSlots(2, ReactionAndPigmentMachines::upgrade)
                .behavior(MachineParts.powered(ProcessingBehavior.of(recipes,
                        new ProcessBinding(List.of("input", "chemical"), "output", List.of("energy")))));
    }

    /** Gates a behavior to a sunlit machine, pausing it otherwise. */
    @NotNull
    private static MachineBehavior.Factory sunlit(@NotNull MachineBehavior.Factory inner) {
        // The inner behavior is created once when the factory runs for a type; the returned lambda
        // decides on each tick whether to delegate to it.
        return type -> {
            MachineBehavior behavior = inner.create(type);
            return context -> {
                var environment = context.environment();
                // All three must hold; for example daytime under open sky but raining falls to the
                // else branch.
                if (environment.daytime() && environment.skyVisible() && !environment.raining()) {
                    behavior.tick(context);
                    // With no current process after the tick, the machine sleeps 40 ticks; while a
                    // process runs, wake scheduling is left to the inner behavior.
                    if (context.process().current() == null) {
                        context.wakeIn(40L);
                    }
                } else {
                    // Outside sunlight the inner behavior is not ticked, so a running process does
                    // not advance; the machine is marked inactive and re-checked after 40 ticks.
                    context.setActive(false);
                    context.wakeIn(40L);
                }
            };
        };
    }

    /** Gas fuels accepted by the gas-burning generator, keyed by chemical name. */
    public static final Map<String, Long> GAS_FUELS = Map.of(
            "hydrogen", 200L,
            "ethene", 1500L
    );
}
