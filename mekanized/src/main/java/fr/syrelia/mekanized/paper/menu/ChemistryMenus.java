/*
 * Appends the menus for the chemical and fluid machines to the caller's list, then two storage
 * menus for each of five tiers. The processing machines start from MenuYaml.powered or
 * MenuYaml.processing and add their own slots, tanks and progress arrow. The tier tanks start from
 * a bare MenuLayout instead, so they get only what is chained here.
 */
package fr.syrelia.mekanized.paper.menu;

import java.util.List;

/**
 * The chemical and fluid machines: the chamber lines, the washer, the separator,
 * the condensentrator, the pump and the storage tanks. A chemical storage shows
 * its single slot and its single tank; the fluid storage keeps its two buckets.
 */
final class ChemistryMenus {

	private ChemistryMenus() {
	}

	static void add(List<MenuYaml.Menu> menus) {
		// Tanks and slots name a storage key ("input", "output" and so on) that the menu reads its
		// contents from.
		menus.add(MenuYaml.powered("chemical_oxidizer")
				.slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Input")
				.progress(2, 2)
				.tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Output")
				.build());
		menus.add(MenuYaml.powered("chemical_infuser")
				.tank("left", 1, 0, MenuLayout.Tank.CHEMICAL, "left", "Left input (left side)")
				.tank("right", 1, 1, MenuLayout.Tank.CHEMICAL, "right", "Right input (right side)")
				.progress(2, 2)
				.tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Output (front)")
				.build());
		// The injection chamber reuses the shared processing layout and only names its extra
		// chemical source slot.
		menus.add(MenuYaml.processing("chemical_injection_chamber", false, "Chemical source").build());
		menus.add(MenuYaml.powered("chemical_dissolution_chamber")
				.tank("chemical", 1, 0, MenuLayout.Tank.CHEMICAL, "chemical", "Sulfuric acid")
				.slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Input")
				.progress(2, 2)
				.tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Output")
				.build());
		// The bucket pair for a fluid tank uses the same columns as that tank. Here the tank is in
		// column 0 and the buckets are at row 4, columns 0 and 1. The condensentrator's tank in
		// column 6 gets buckets at columns 6 and 7.
		menus.add(MenuYaml.powered("chemical_washer")
				.tank("fluid", 1, 0, MenuLayout.Tank.FLUID, "fluid", "Water")
				.buckets(4, 0, 1)
				.tank("input", 1, 1, MenuLayout.Tank.CHEMICAL, "input", "Dirty slurry")
				.progress(2, 2)
				.tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Clean slurry")
				.build());
		menus.add(MenuYaml.powered("chemical_crystallizer")
				.tank("input", 1, 0, MenuLayout.Tank.CHEMICAL, "input", "Input")
				.progress(2, 1)
				.slot("output", 2, 4, MenuLayout.Kind.OUTPUT, "output", "Output")
				.build());
		// Both output tanks read the same "output" storage, at indices 1 and 2, so each one shows
		// a different output.
		menus.add(MenuYaml.powered("electrolytic_separator")
				.tank("input", 1, 0, MenuLayout.Tank.FLUID, "input", "Input fluid")
				.buckets(4, 0, 1)
				.progress(2, 1)
				.tank("output-1", 1, 4, MenuLayout.Tank.CHEMICAL, "output", 1, "Output")
				.tank("output-2", 1, 6, MenuLayout.Tank.CHEMICAL, "output", 2, "Output")
				.build());
		// The mode button stores its choice under the data key "mode". Clicking it moves between
		// the two values listed in the YAML.
		menus.add(MenuYaml.powered("rotary_condensentrator")
				.tank("chemical", 1, 0, MenuLayout.Tank.CHEMICAL, "chemical", "Chemical (left side)")
				.progress(2, 2)
				.tank("fluid", 1, 6, MenuLayout.Tank.FLUID, "fluid", "Fluid (right side)")
				.buckets(4, 6, 7)
				.button("mode", "    type: machineengine_data\n    data: mode\n    values:\n"
						+ "      - condensing\n      - decondensing\n    slot: " + MenuLayout.at(4, 3)
						+ "\n    update: true\n"
						+ MenuYaml.item("COMPARATOR", "<yellow>Mode: %zmenu_machineengine_data_mode%",
								"<gray>condensing: chemical to fluid",
								"<gray>decondensing: fluid to chemical", "<dark_gray>Click to switch"))
				.build());
		menus.add(MenuYaml.powered("electric_pump")
				.tank("fluid", 1, 0, MenuLayout.Tank.FLUID, "fluid", "Pumped fluid")
				.buckets(4, 0, 1)
				.button("state", MenuYaml.display(MenuLayout.at(2, 4), "REDSTONE_TORCH", "<yellow>%zmenu_machineengine_state%",
						"<gray>Pumps water or lava source blocks below it"))
				.build());
		// Five tiers, each with a chemical tank and a fluid tank, add ten menus. The creative tier
		// is included here, unlike the four factory tiers.
		for (String tier : List.of("basic", "advanced", "elite", "ultimate", "creative")) {
			menus.add(new MenuLayout(tier + "_chemical_tank", 5)
					.slot("chemical-slot", 2, 2, MenuLayout.Kind.EXTRA, "chemical_slot", "Chemical source")
					.tank("chemical", 1, 4, MenuLayout.Tank.CHEMICAL, "chemical", "Stored")
					.button("state", MenuYaml.display(MenuLayout.at(2, 6), "REDSTONE_TORCH",
							"<yellow>%zmenu_machineengine_state%", "<gray>Output: front"))
					.build());
			// The fluid tank takes a bucket as input and returns buckets through an output slot.
			// The chemical tank uses one extra slot for its source instead.
			menus.add(new MenuLayout(tier + "_fluid_tank", 5)
					.slot("bucket-in", 2, 2, MenuLayout.Kind.INPUT, "bucket_in", "Bucket (fills or empties)")
					.tank("fluid", 1, 4, MenuLayout.Tank.FLUID, "fluid", "Stored")
					.slot("bucket-out", 2, 6, MenuLayout.Kind.OUTPUT, "bucket_out", "Buckets out")
					.button("state", MenuYaml.display(MenuLayout.at(4, 4), "REDSTONE_TORCH",
							"<yellow>%zmenu_machineengine_state%", "<gray>Output: bottom"))
					.build());
		}
	}
}
