/*
 * Runs the boiler multiblock, which turns superheated sodium into sodium plus stored heat and then
 * spends that heat to turn water into steam. The casing type is the anchor. It owns five tanks
 * named after the keys of BOILER's size map, and it runs boil every ReactorMachines.EVERY_TICKS
 * ticks. The boiler valve feeds and drains those tanks. Each boil call works in two phases over
 * the same anchor storage. The first phase, cooling, fills the heat tank. The second phase,
 * boiling, reads that tank, so heat made in one call can be spent in the same call.
 */
package fr.syrelia.mekanized.multiblock;

import fr.syrelia.machineengine.api.addon.RegistrationContext;
import fr.syrelia.machineengine.api.config.ConfigKey;
import fr.syrelia.machineengine.api.machine.MachineContext;
import fr.syrelia.machineengine.api.machine.MachineType;
import fr.syrelia.machineengine.api.machine.PortDefinition;
import fr.syrelia.machineengine.api.machine.StorageDefinition;
import fr.syrelia.machineengine.api.multiblock.MultiblockShape;
import fr.syrelia.machineengine.api.multiblock.MultiblockStructure;
import fr.syrelia.machineengine.api.multiblock.MultiblockType;
import fr.syrelia.machineengine.api.transfer.Transaction;
import fr.syrelia.mekanized.MekanizedContent;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A boiler cools superheated sodium back into sodium and uses the released heat to boil water into
 * steam.
 */
public final class Boilers {

	/**
	 * Heat carried by one mB of superheated sodium, and needed to boil one mB of water.
	 */
	public static final ConfigKey<Long> HEAT_PER_MB =
		ConfigKey.whole("heat-per-mb", 50L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * Water boiled per superheating element per tick.
	 */
	public static final ConfigKey<Long> BOIL_PER_ELEMENT =
		ConfigKey.whole("boil-per-element", 320L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * The water tank holds this much per block of structure volume, since BOILER's size function
	 * multiplies every per-block key by structure.volume(). With a volume of 27, the water tank
	 * holds 27 * 16,000 = 432,000 mB by default.
	 */
	public static final ConfigKey<Long> WATER_PER_BLOCK =
		ConfigKey.whole("water-per-block", 16_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> STEAM_PER_BLOCK =
		ConfigKey.whole("steam-per-block", 160_000L, 1L, 1_000_000_000_000L).clamped();
	public static final ConfigKey<Long> HEAT_PER_BLOCK =
		ConfigKey.whole("heat-per-block", 1_000_000L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * Sizes the "coolant" tank, which holds superheated sodium, per block of volume.
	 */
	public static final ConfigKey<Long> COOLANT_PER_BLOCK =
		ConfigKey.whole("superheated-sodium-per-block", 16_000L, 1L, 1_000_000_000_000L).clamped();
	/**
	 * Sizes the "cooled" tank, which receives the sodium left after superheated sodium gives up
	 * its heat.
	 */
	public static final ConfigKey<Long> COOLED_PER_BLOCK =
		ConfigKey.whole("sodium-per-block", 16_000L, 1L, 1_000_000_000_000L).clamped();

	/**
	 * Tank sizes scale with the boiler's volume.
	 */
	public static final MultiblockType BOILER = new MultiblockType(
		MekanizedContent.key("boiler"),
		new MultiblockShape.Box(
			MekanizedContent.key("boiler_casing"),
			Set.of(
				MekanizedContent.key("boiler_casing"),
				MekanizedContent.key("boiler_valve"),
				MekanizedContent.key("structural_glass")
			),
			block -> ReactorMachines.AIR.contains(block)
				|| block.equals(MekanizedContent.key("pressure_disperser"))
				|| block.equals(MekanizedContent.key("superheating_element"))
		),
		(structure, options) -> Map.of(
			"water", structure.volume() * options.get(WATER_PER_BLOCK),
			"steam", structure.volume() * options.get(STEAM_PER_BLOCK),
			"heat", structure.volume() * options.get(HEAT_PER_BLOCK),
			"coolant", structure.volume() * options.get(COOLANT_PER_BLOCK),
			"cooled", structure.volume() * options.get(COOLED_PER_BLOCK)
		)
	);

	private Boilers() {
	}

	/**
	 * The anchor tanks are declared with capacity 1, and their names match the keys that BOILER's
	 * size function returns. Every block role is registered here against the single-element boiler
	 * list, so all of them join the same multiblock type.
	 */
	static void register(final RegistrationContext context) {
		final List<MultiblockType> boiler = List.of(BOILER);
		context.machineTypes().register(
			MachineType.builder(MekanizedContent.key("boiler_casing"))
				.storage(StorageDefinition.tank("water", 1L)
					.filter(ReactorMachines.IS_FLUID.and(ReactorMachines.named("water"))))
				.storage(StorageDefinition.tank("steam", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("steam"))))
				.storage(StorageDefinition.tank("heat", 1L)
					.filter(ReactorMachines.IS_HEAT))
				.storage(StorageDefinition.tank("coolant", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("superheated_sodium"))))
				.storage(StorageDefinition.tank("cooled", 1L)
					.filter(ReactorMachines.IS_CHEMICAL.and(ReactorMachines.named("sodium"))))
				.data(ReactorMachines.STATUS)
				.behavior(MultiblockMachines.members(boiler).frame(Boilers::boil, ReactorMachines.EVERY_TICKS))
				.build()
		);
		// The valve lists water, coolant and heat as the tanks it feeds. It maps each output mode
		// to the anchor tanks it drains: none for input, steam for output_steam, and the cooled
		// sodium for output_coolant.
		context.machineTypes().register(
			ReactorMachines
				.valve(
					"boiler_valve",
					boiler,
					List.of("water", "coolant", "heat"),
					Map.of(
						"input", List.of(),
						"output_steam", List.of("steam"),
						"output_coolant", List.of("cooled")
					)
				)
				.storage(StorageDefinition.tank("fluid", 1L).filter(ReactorMachines.IS_FLUID))
				.storage(StorageDefinition.tank("chemical", 1L).filter(ReactorMachines.IS_CHEMICAL))
				.storage(StorageDefinition.tank("heat", 1L).filter(ReactorMachines.IS_HEAT))
				.port(PortDefinition.builder("fluid", "fluid").filter(ReactorMachines.IS_FLUID).group("fluid").build())
				.port(PortDefinition.builder("chemical", "chemical").filter(ReactorMachines.IS_CHEMICAL)
					.group("chemical").build())
				.port(PortDefinition.builder("heat", "heat").filter(ReactorMachines.IS_HEAT).group("heat").build())
				.build()
		);
		// Pressure disperser and superheating element are registered with no tanks or ports. The
		// structure only counts them.
		ReactorMachines.inert(context, "pressure_disperser", "superheating_element");
	}

	/**
	 * Called by the casing's frame behavior with the anchor context and the formed structure.
	 * Status is always set to idle or working before it returns.
	 */
	static void boil(final MachineContext anchor, final MultiblockStructure structure) {
		final long heatPerMb = anchor.options().get(HEAT_PER_MB);
		final long boilPerElement = anchor.options().get(BOIL_PER_ELEMENT);
		final long elements = structure.count(MekanizedContent.key("superheating_element"));
		// The disperser check comes first, so a boiler lacking both disperser and elements reports
		// the disperser message.
		if (structure.count(MekanizedContent.key("pressure_disperser")) == 0) {
			ReactorMachines.idle(anchor, "Needs a pressure disperser inside");
			return;
		}
		if (elements == 0) {
			ReactorMachines.idle(anchor, "Needs superheating elements inside");
			return;
		}

		// This is limited by the superheated sodium held, the room left in the cooled tank and the
		// whole mB whose heat fits in the heat tank. 100 mB cooled adds 100 * 50 = 5,000 heat at the
		// default rate.
		final long cooled = Math.min(Math.min(ReactorMachines.amount(anchor, "coolant"), ReactorMachines.room(anchor, "cooled")),
			ReactorMachines.room(anchor, "heat") / heatPerMb);
		// The three moves share one outer transaction and are committed together. A heat insert
		// therefore never happens without its matching coolant extract.
		if (cooled > 0) {
			try (final Transaction transaction = anchor.transactions().openOuter()) {
				anchor.storage("coolant").extract(ReactorMachines.variant(anchor, "coolant"), cooled, transaction);
				anchor.storage("cooled").insert(ReactorMachines.chemical("sodium"), cooled, transaction);
				anchor.storage("heat").insert(MekanizedContent.HEAT.variant(), cooled * heatPerMb, transaction);
				transaction.commit();
			}
		}

		// Boiling is capped by four limits: water held, heat held divided by heatPerMb (whole mB
		// only), element throughput over the frame interval, and steam room. For example, 12,000
		// heat at 50 per mB allows 240 mB even with more water. Two elements at the default 320
		// allow 640 * EVERY_TICKS mB.
		final long boiled = Math.min(
			Math.min(
				ReactorMachines.amount(anchor, "water"),
				ReactorMachines.amount(anchor, "heat") / heatPerMb
			),
			Math.min(
				elements * boilPerElement * ReactorMachines.EVERY_TICKS,
				ReactorMachines.room(anchor, "steam")
			)
		);
		// The message is picked in order. It is "Needs water" when the water tank is empty, and
		// "Needs heat" when less than one mB's worth of heat is held. Otherwise it is reported as
		// "Steam tank full".
		if (boiled <= 0) {
			ReactorMachines.idle(anchor,
				ReactorMachines.amount(anchor, "water") == 0 ? "Needs water"
					: ReactorMachines.amount(anchor, "heat") < heatPerMb ? "Needs heat"
					: "Steam tank full");
			return;
		}
		try (final Transaction transaction = anchor.transactions().openOuter()) {
			anchor.storage("water").extract(ReactorMachines.variant(anchor, "water"), boiled, transaction);
			anchor.storage("heat").extract(MekanizedContent.HEAT.variant(), boiled * heatPerMb, transaction);
			anchor.storage("steam").insert(ReactorMachines.chemical("steam"), boiled, transaction);
			transaction.commit();
		}
		// The displayed rate divides the frame total by EVERY_TICKS with integer division, so it
		// is the per-tick average rounded down.
		ReactorMachines
			.working(anchor, String.format(Locale.ROOT, "Boiling %,d mB/t", boiled / ReactorMachines.EVERY_TICKS));
	}
}
