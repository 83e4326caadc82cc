/*
 * Defines the list of machine types the game registers: recipe machines, chemical machines,
 * generators and energy cubes. Recipe and chemical machines both start from base, which adds the
 * energy tank, energy conversion slot, energy input port and eject flag; generators and cubes
 * build their own chassis. Storage names such as "input", "output", "energy", "chemical" and
 * "energy_slot" are the glue: ports, ProcessBinding and conversions refer to storages only by
 * these strings, so a renamed storage must be renamed everywhere it is referenced.
 */
package fr.syrelia.mekanized.machine;

import fr.syrelia.machineengine.api.item.ItemResources;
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
import fr.syrelia.machineengine.api.world.RelativeSide;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.ArrayList;
import java.util.List;

/** Builds the basic machine types: processing machines, generators and energy cubes. */
final class BasicMachines {

	/**
	 * Only static factory methods live here, so instances are never needed.
	 */
	private BasicMachines() {
	}

	/**
	 * Builds a fresh list on every call, with the machines in the order they are added below.
	 */
	static List<MachineType> machines() {
		// The Combiner passes "extra" as a vararg so its ProcessBinding already lists that input.
		// It then adds the storage and port with that same name to the returned builder.
		List<MachineType> machines = new ArrayList<>();
		// Single-input processing machines.
		machines.add(processing("enrichment_chamber", MekanizedRegistry.ENRICHING, 20_000, 1).build());
		machines.add(processing("crusher", MekanizedRegistry.CRUSHING, 20_000, 1).build());
		machines.add(processing("energized_smelter", MekanizedRegistry.SMELTING, 20_000, 1).build());
		// The sawmill is the only processing machine here whose output storage gets two slots
		// instead of one.
		machines.add(processing("precision_sawmill", MekanizedRegistry.SAWING, 20_000, 2).build());
		// The Combiner takes a second item input.
		machines.add(processing("combiner", MekanizedRegistry.COMBINING, 40_000, 1, "extra")
			.storage(StorageDefinition.slots("extra", 1, 64).filter(RecipeFilters.inputOf(MekanizedRegistry.COMBINING)))
			.port(PortDefinition.builder("extra", "extra").direction(PortDirection.INPUT).group("items").build())
			.build());
		// Chemical machines: a tank holds the chemical, a slot converts items into it.
		machines.add(chemicalMachine("osmium_compressor", MekanizedRegistry.COMPRESSING, 80_000, 210, false).build());
		// With chemicalIsInput false the chemical is paid as a recipe cost next to energy, and the
		// upgrade slots use chemicalUpgrade instead of standardUpgrade.
		machines.add(chemicalMachine("purification_chamber", MekanizedRegistry.PURIFYING, 80_000, 210, false).build());
		// With chemicalIsInput true the chemical joins the recipe inputs, and the tank holds 1,000
		// instead of 210.
		machines.add(chemicalMachine("metallurgic_infuser", MekanizedRegistry.METALLURGIC_INFUSING, 20_000, 1_000, true)
			.build());
		// Generators.
		machines.add(generator("heat_generator", 160_000)
			.storage(StorageDefinition.slots("fuel", 1, 64).filter(Items.anyItem()))
			.port(PortDefinition.builder("fuel", "fuel").direction(PortDirection.INPUT).group("items").build())
			.data(EnergyBehaviors.BURN)
			.behavior(EnergyBehaviors.fuelGenerator("fuel", 200, EnergyBehaviors.FURNACE_FUELS))
			.build());
		// Same chassis, fuel slot and BURN data as the heat generator; only the number passed to
		// fuelGenerator and the accepted fuel set differ.
		machines.add(generator("bio_generator", 160_000)
			.storage(StorageDefinition.slots("fuel", 1, 64).filter(Items.anyItem()))
			.port(PortDefinition.builder("fuel", "fuel").direction(PortDirection.INPUT).group("items").build())
			.data(EnergyBehaviors.BURN)
			.behavior(EnergyBehaviors.fuelGenerator("fuel", 350, EnergyBehaviors.BIO_FUELS))
			.build());
		// Has no fuel slot or extra port, only the generator chassis and the solar behavior.
		machines.add(generator("solar_generator", 96_000).behavior(EnergyBehaviors.solar(50)).build());
		// Energy cubes, one per tier, all built through EnergyBehaviors.cube.
		long[][] cubes = {
			{4_000_000, 4_000}, {16_000_000, 16_000}, {64_000_000, 64_000}, {256_000_000, 256_000}};
		// Tiers and cubes are read by the same index, so both arrays must stay the same length and
		// order. Each cube row is {capacity, output}, and every tier's output is a thousandth of
		// its capacity.
		String[] tiers = {"basic", "advanced", "elite", "ultimate"};
		for (int i = 0; i < tiers.length; i++) {
			// For i = 2 this builds "elite_energy_cube" with capacity 64,000,000 and an output
			// port rate of 64,000.
			machines.add(cube(tiers[i] + "_energy_cube", cubes[i][0], cubes[i][1], false));
		}
		// The creative cube's capacity plus one tick of its output still fits in a long: MAX/2 +
		// MAX/4 stays below Long.MAX_VALUE.
		machines.add(cube("creative_energy_cube", Long.MAX_VALUE / 2, Long.MAX_VALUE / 4, true));
		return machines;
	}

	/**
	 * A complete recipe-driven machine: energy and upgrades plugged in, storage shaped by
	 * the recipe type it runs.
	 *
	 * @param extraInputs additional input storages beyond the main one; the caller adds their
	 *                    storage with {@link MachineType.Builder#storage} afterwards.
	 */
	private static MachineType.Builder processing(String name, RecipeType<ProcessingRecipe> recipes,
														 long energy, int outputSlots, String... extraInputs) {
		// A mutable copy is needed because List.of is immutable and the extra inputs are appended
		// next. The result is ["input"] with no extras, or ["input", "extra"] for the Combiner.
		List<String> inputs = new ArrayList<>(List.of("input"));
		inputs.addAll(List.of(extraInputs));
		// The binding names the storages the recipe reads, the one it writes and the costs it
		// pays. "energy" refers to the tank that base declares.
		MachineBehavior.Factory process =
			ProcessingBehavior.of(recipes, new ProcessBinding(inputs, "output", List.of("energy")));
		// Adds the input and output storages on top of the base chassis. The input slot only
		// accepts items that are inputs of this recipe type.
		return base(name, energy)
			.storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(recipes)))
			.storage(StorageDefinition.slots("output", outputSlots, 64).filter(Items.anyItem()))
			.port(PortDefinition.builder("input", "input").direction(PortDirection.INPUT).group("items").build())
			.port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT).group("items").build())
			.upgradeSlots(2, MekanizedRegistry::standardUpgrade)
			.behavior(MachineParts.powered(process));
	}

	/**
	 * A machine with a chemical tank, filled through its port or from a conversion slot.
	 * The boolean decides whether the chemical enters the recipe as an input or is consumed
	 * as a cost alongside the energy.
	 */
	static MachineType.Builder chemicalMachine(String name, RecipeType<ProcessingRecipe> recipes,
								 long energy, long tank, boolean chemicalIsInput) {
		// A tank resource must be a chemical and also be used by these recipes, as an input or as
		// a cost depending on the flag.
		ResourcePredicate chemicals = MekanizedRegistry.IS_CHEMICAL
			.and(chemicalIsInput ? RecipeFilters.usedBy(recipes) : RecipeFilters.costOf(recipes));
		// For the infuser the inputs are [input, chemical] and the cost is [energy]. For the
		// compressor the input is [input] and the costs are [energy, chemical].
		ProcessBinding binding = chemicalIsInput
			? new ProcessBinding(List.of("input", "chemical"), "output", List.of("energy"))
			: new ProcessBinding(List.of("input"), "output", List.of("energy", "chemical"));
		// Processing is wrapped first by ConvertingBehavior, which feeds chemical_slot into the
		// chemical tank and energy_slot (declared in base) into energy. EjectBehavior then wraps
		// the whole chain.
		return base(name, energy)
			.storage(StorageDefinition.slots("input", 1, 64).filter(RecipeFilters.inputOf(recipes)))
			.storage(StorageDefinition.slots("output", 1, 64).filter(Items.anyItem()))
			.storage(StorageDefinition.tank("chemical", tank).filter(chemicals))
			.storage(StorageDefinition.slots("chemical_slot", 1, 64)
				.filter(RecipeFilters.inputOf(MekanizedRegistry.CHEMICAL_CONVERSION)))
			.port(PortDefinition.builder("input", "input").direction(PortDirection.INPUT).group("items").build())
			.port(PortDefinition.builder("output", "output").direction(PortDirection.OUTPUT).group("items").build())
			.port(PortDefinition.builder("chemical", "chemical").direction(PortDirection.INPUT)
				.filter(MekanizedRegistry.IS_CHEMICAL).group("chemical").build())
			.upgradeSlots(2, chemicalIsInput ? MekanizedRegistry::standardUpgrade : MekanizedRegistry::chemicalUpgrade)
			.behavior(EjectBehavior.of(ConvertingBehavior.of(
				ProcessingBehavior.of(recipes, binding),
				new ConvertingBehavior.Conversion("chemical_slot", "chemical", MekanizedRegistry.CHEMICAL_CONVERSION),
				new ConvertingBehavior.Conversion("energy_slot", "energy", MekanizedRegistry.ENERGY_CONVERSION))));
	}

	/** The shared chassis: an energy tank, an energy conversion slot and an energy input port. */
	static MachineType.Builder base(String name, long energy) {
		// The energy tank's capacity is changed by the ENERGY_CAPACITY modifier. The energy slot
		// accepts items that are energy conversion inputs or items that hold energy.
		return MachineType.builder(MekanizedContent.key(name))
			.data(EjectBehavior.EJECT)
			.storage(StorageDefinition.tank("energy", energy).filter(MekanizedRegistry.IS_ENERGY)
				.capacityModifier(MekanizedRegistry.ENERGY_CAPACITY))
			.storage(StorageDefinition.slots("energy_slot", 1, 64)
				.filter(RecipeFilters.inputOf(MekanizedRegistry.ENERGY_CONVERSION)
					.or(ItemResources.holds(MekanizedContent.ENERGY))))
			.port(PortDefinition.builder("energy", "energy").direction(PortDirection.INPUT)
				.filter(MekanizedRegistry.IS_ENERGY).group("energy").build());
	}

	/** A generator chassis: an energy tank with an energy output port. */
	static MachineType.Builder generator(String name, long energy) {
		// Unlike base, this tank has no capacity modifier and no EJECT data, and its port sends
		// energy out.
		return MachineType.builder(MekanizedContent.key(name))
			.storage(StorageDefinition.tank("energy", energy).filter(MekanizedRegistry.IS_ENERGY))
			.port(PortDefinition.builder("energy", "energy").direction(PortDirection.OUTPUT)
				.filter(MekanizedRegistry.IS_ENERGY).group("energy").build());
	}

	/**
	 * Energy enters on five sides and leaves only through the front. The output port is capped at
	 * the output rate per tick, and the charge slot holds a single item.
	 */
	private static MachineType cube(String name, long capacity, long output, boolean creative) {
		// Both ports work on the same "energy" tank; the distinct names "in" and "out" keep them
		// apart.
		return MachineType.builder(MekanizedContent.key(name))
			.storage(StorageDefinition.tank("energy", capacity).filter(MekanizedRegistry.IS_ENERGY))
			.storage(StorageDefinition.slots("charge", 1, 1).filter(ItemResources.holds(MekanizedContent.ENERGY)))
			.port(PortDefinition.builder("in", "energy").direction(PortDirection.INPUT)
				.filter(MekanizedRegistry.IS_ENERGY).sides(RelativeSide.BACK, RelativeSide.LEFT,
					RelativeSide.RIGHT, RelativeSide.TOP, RelativeSide.BOTTOM).group("energy").build())
			.port(PortDefinition.builder("out", "energy").direction(PortDirection.OUTPUT)
				.filter(MekanizedRegistry.IS_ENERGY).sides(RelativeSide.FRONT).ratePerTick(output)
				.group("energy").build())
			.behavior(EnergyBehaviors.cube(output, creative))
			.build();
	}
}
