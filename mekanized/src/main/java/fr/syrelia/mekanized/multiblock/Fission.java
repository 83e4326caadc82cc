/*
 * Simulates the fission reactor once per frame, with the reactor casing as anchor. Fuel burned is
 * capped by the burn rate, the assembly count, the fuel held and the waste room. It becomes waste,
 * and its heat is added to a stored heat value. Water and then sodium absorb heat into steam and
 * superheated sodium, and 1 % of what remains is lost. Heat above a safe level raises damage, and
 * heat at or below it lets damage fall. At 100 damage a running reactor stops and dumps its waste
 * as radiation. Heat, damage, running state and burn rate persist between frames as machine data.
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
import fr.syrelia.machineengine.api.resource.ResourceVariant;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.machine.DataKeys;
import fr.syrelia.mekanized.machine.Radiation;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Fission reactor: burns fissile fuel into nuclear waste and heats its coolants.
 * <p>
 * Heat above {@code 5 * assemblies * heat-per-mb-burned} damages the reactor; at 100 % damage it scrams
 * and releases its stored waste as radiation.
 */
public final class Fission {

	/**
	 * Heat of burning one mB of fissile fuel.
	 */
	public static final ConfigKey<Long> FISSION_HEAT_PER_MB =
		ConfigKey.whole("heat-per-mb-burned", 1_000_000L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * Heat carried away by one mB of coolant entering the hot state.
	 */
	public static final ConfigKey<Long> COOLANT_HEAT_PER_MB =
		ConfigKey.whole("coolant-heat-per-mb", 50L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * Each tank is sized per fuel assembly. The size function uses max(1, assemblies), so a
	 * reactor with no assemblies still gets one assembly's worth of every tank.
	 */
	public static final ConfigKey<Long> FUEL_PER_ASSEMBLY =
		ConfigKey.whole("fuel-per-assembly", 8_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> WASTE_PER_ASSEMBLY =
		ConfigKey.whole("waste-per-assembly", 8_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> WATER_PER_ASSEMBLY =
		ConfigKey.whole("water-per-assembly", 100_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> SODIUM_PER_ASSEMBLY =
		ConfigKey.whole("sodium-per-assembly", 100_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> STEAM_PER_ASSEMBLY =
		ConfigKey.whole("steam-per-assembly", 1_000_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> HOT_PER_ASSEMBLY =
		ConfigKey.whole("superheated-sodium-per-assembly", 1_000_000L, 1L, 1_000_000_000_000L).clamped();

	/**
	 * The burn rate is kept as text with default "0.1" and is parsed on every frame.
	 */
	public static final MachineDataKey<String> BURN_RATE = DataKeys.string("burn_rate", "0.1");
	/**
	 * The reactor's accumulated heat is kept as machine data between frames, separate from any
	 * tank.
	 */
	public static final MachineDataKey<Long> REACTOR_HEAT = DataKeys.number("reactor_heat");
	public static final MachineDataKey<Long> DAMAGE = DataKeys.number("damage");

	public static final MultiblockType FISSION = new MultiblockType(
		MekanizedContent.key("fission_reactor"),
		new MultiblockShape.Box(
			MekanizedContent.key("fission_reactor_casing"),
			Set.of(
				MekanizedContent.key("fission_reactor_casing"),
				MekanizedContent.key("fission_reactor_port"),
				MekanizedContent.key("fission_reactor_logic_adapter"),
				MekanizedContent.key("reactor_glass")
			),
			block -> ReactorMachines.AIR.contains(block)
				|| block.equals(MekanizedContent.key("fission_fuel_assembly"))
				|| block.equals(MekanizedContent.key("control_rod_assembly"))
		),
		(structure, options) -> {
			// Clamped to 1 so tank sizes are never zero.
			final long assemblies = Math.max(1, structure.count(MekanizedContent.key("fission_fuel_assembly")));
			return Map.of(
				"fuel", assemblies * options.get(FUEL_PER_ASSEMBLY),
				"waste", assemblies * options.get(WASTE_PER_ASSEMBLY),
				"water", assemblies * options.get(WATER_PER_ASSEMBLY),
				"sodium", assemblies * options.get(SODIUM_PER_ASSEMBLY),
				"steam", assemblies * options.get(STEAM_PER_ASSEMBLY),
				"hot", assemblies * options.get(HOT_PER_ASSEMBLY)
			);
		}
	);

	private Fission() {
	}

	/**
	 * Registers the casing anchor with six tanks and the reactor data keys, the port valve, the
	 * logic adapter and the inert inner blocks. Reactor glass is registered here as a member of
	 * the fission, fusion and SPS structures at once.
	 */
	static void register(final RegistrationContext context) {
		final List<MultiblockType> fission = List.of(FISSION);
		context.machineTypes().register(
			MachineType.builder(MekanizedContent.key("fission_reactor_casing"))
				.storage(StorageDefinition.tank("fuel", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("fissile_fuel"))))
				.storage(StorageDefinition.tank("waste", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("nuclear_waste"))))
				.storage(StorageDefinition.tank("water", 1L)
					.filter(ReactorMachines.IS_FLUID.and(ReactorMachines.named("water"))))
				.storage(StorageDefinition.tank("sodium", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("sodium"))))
				.storage(StorageDefinition.tank("steam", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("steam"))))
				.storage(StorageDefinition.tank("hot", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("superheated_sodium"))))
				.data(ReactorMachines.STATUS)
				.data(ReactorMachines.RUNNING)
				.data(BURN_RATE)
				.data(REACTOR_HEAT)
				.data(DAMAGE)
				.behavior(MultiblockMachines.members(fission).frame(Fission::fission, ReactorMachines.EVERY_TICKS))
				.build()
		);
		// The port feeds fuel, water and sodium. Its coolant output mode drains both steam and
		// superheated sodium, and its waste mode drains the waste tank.
		context.machineTypes().register(
			ReactorMachines
				.valve(
					"fission_reactor_port",
					fission,
					List.of("fuel", "water", "sodium"),
					Map.of(
						"input", List.of(),
						"output_coolant", List.of("steam", "hot"),
						"output_waste", List.of("waste")
					)
				)
				.storage(StorageDefinition.tank("fluid", 1L).filter(ReactorMachines.IS_FLUID))
				.storage(StorageDefinition.tank("chemical", 1L).filter(ReactorMachines.IS_CHEMICAL))
				.port(PortDefinition.builder("fluid", "fluid").filter(ReactorMachines.IS_FLUID).group("fluid").build())
				.port(PortDefinition.builder("chemical", "chemical").filter(ReactorMachines.IS_CHEMICAL)
					.group("chemical").build())
				.build()
		);
		// The logic adapter only joins the structure's frame. It declares no storage or ports.
		context.machineTypes().register(
			MachineType.builder(MekanizedContent.key("fission_reactor_logic_adapter"))
				.behavior(MultiblockMachines.members(fission).frame())
				.build()
		);
		context.machineTypes().register(
			MachineType.builder(MekanizedContent.key("reactor_glass"))
				.behavior(MultiblockMachines.members(List.of(FISSION, Fusion.FUSION, Sps.SPS)).frame())
				.build()
		);
		ReactorMachines.inert(context, "fission_fuel_assembly", "control_rod_assembly");
	}

	/**
	 * Burning happens only while RUNNING is set and at least one assembly exists. Cooling, passive
	 * loss and damage upkeep run on every frame, even when the reactor is stopped.
	 */
	static void fission(final MachineContext anchor, final MultiblockStructure structure) {
		final long heatPerMb = anchor.options().get(FISSION_HEAT_PER_MB);
		final long assemblies = structure.count(MekanizedContent.key("fission_fuel_assembly"));
		long heat = anchor.get(REACTOR_HEAT);
		long damage = anchor.get(DAMAGE);
		long burned = 0;
		if (anchor.get(ReactorMachines.RUNNING) && assemblies > 0) {
			// The parsed rate falls back to 0.1, with bounds from 0 to positive infinity.
			final double rate = DataKeys.parseDouble(anchor.get(BURN_RATE), 0.1, 0.0, Double.POSITIVE_INFINITY);
			// The rate is capped at the assembly count and scaled to the frame. With a rate of 2.5
			// and one assembly, the cap is round(1 * EVERY_TICKS). Fuel held and waste room can
			// lower it further.
			burned = Math.min(
				Math.round(Math.min(rate, assemblies) * ReactorMachines.EVERY_TICKS),
				Math.min(ReactorMachines.amount(anchor, "fuel"), ReactorMachines.room(anchor, "waste"))
			);
			if (burned > 0) {
				try (final Transaction transaction = anchor.transactions().openOuter()) {
					anchor.storage("fuel").extract(ReactorMachines.chemical("fissile_fuel"), burned, transaction);
					anchor.storage("waste").insert(ReactorMachines.chemical("nuclear_waste"), burned, transaction);
					transaction.commit();
				}
				// Heat is added only after the fuel-to-waste move is committed.
				heat += burned * heatPerMb;
			}
		}
		// Water is cooled before sodium, and each pass gets the heat left by the previous one. The
		// final 1 % loss uses integer division, so heat below 100 loses nothing.
		heat -= cool(anchor, "water", "steam", ReactorMachines.chemical("steam"), heat);
		heat -= cool(anchor, "sodium", "hot", ReactorMachines.chemical("superheated_sodium"), heat);
		heat -= heat / 100;

		// Heat is safe up to five assemblies' worth of burning one mB each. With one assembly at
		// the default this is 5,000,000. A heat of 7,500,000 adds (2,500,000 * 10) / 5,000,000 = 5
		// damage, at least 1 per frame and at most 100 in total. At or below the safe level,
		// damage falls by 1 per frame.
		final long safe = Math.max(1, assemblies) * 5 * heatPerMb;
		if (heat > safe) {
			damage = Math.min(100, damage + Math.max(1, (heat - safe) * 10 / safe));
		} else if (damage > 0) {
			damage -= 1;
		}
		// Requiring RUNNING makes this fire once. Clearing it stops further burning, and the whole
		// waste tank is emptied and released as radiation scaled by nuclear waste radioactivity.
		if (damage >= 100 && anchor.get(ReactorMachines.RUNNING)) {
			anchor.set(ReactorMachines.RUNNING, false);
			final long waste = ReactorMachines.amount(anchor, "waste");
			if (waste > 0) {
				try (final Transaction transaction = anchor.transactions().openOuter()) {
					anchor.storage("waste").extract(ReactorMachines.chemical("nuclear_waste"), waste, transaction);
					transaction.commit();
				}
				Radiation.release(
					anchor.machine().position(),
					waste * Radiation.RADIOACTIVITY.get("nuclear_waste").doubleValue()
				);
			}
		}
		anchor.set(REACTOR_HEAT, heat);
		anchor.set(DAMAGE, damage);
		// A stopped reactor reports SCRAM only while damage is at 100. Otherwise a missing
		// assembly is reported before missing fuel.
		final String state =
			!anchor.get(ReactorMachines.RUNNING)
				? (damage >= 100 ? "SCRAM: too hot" : "Stopped")
				: assemblies == 0 ? "Needs fuel assemblies inside"
				: burned == 0 ? "Needs fissile fuel"
				: "Burning";
		anchor.setActive(burned > 0);
		// Burned is the frame total, and heat is shown divided by 1000 with truncation.
		anchor.set(ReactorMachines.STATUS,
			String.format(Locale.ROOT, "%s - %,d mB/s burned, heat %,d kJ, damage %d %%",
				state, burned, heat / 1000, damage));
	}

	/**
	 * Converts coolant from the "from" tank into the given variant in the "to" tank. The amount is
	 * limited by the coolant held, the room left and the whole mB the heat can drive. It returns
	 * the heat removed, which never exceeds the heat passed in: with 120 heat at 50 per mB, 2 mB
	 * move and 100 is returned, leaving 20.
	 */
	private static long cool(
		final MachineContext anchor,
		final String from,
		final String to,
		final ResourceVariant made,
		final long heat
	) {
		final long heatPerMb = anchor.options().get(COOLANT_HEAT_PER_MB);
		final long amount =
			Math.min(Math.min(ReactorMachines.amount(anchor, from), ReactorMachines.room(anchor, to)),
				heat / heatPerMb);
		if (amount <= 0) {
			return 0;
		}
		try (final Transaction transaction = anchor.transactions().openOuter()) {
			anchor.storage(from).extract(ReactorMachines.variant(anchor, from), amount, transaction);
			anchor.storage(to).insert(made, amount, transaction);
			transaction.commit();
		}
		return amount * heatPerMb;
	}
}
