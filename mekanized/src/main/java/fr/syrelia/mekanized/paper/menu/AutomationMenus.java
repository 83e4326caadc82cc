/*
 * Builds the menu layouts for the digital miner, seismic vibrator, teleporter, QIO drive array,
 * QIO importer and QIO exporter, and appends them to the caller's list in that order. Each menu
 * starts as a MenuLayout, gets its buttons through chained calls, gets its repeated slots from
 * loops, and only then calls build. The miner's radius choices come from radii(), which reads the
 * plugin-wide cap each time add runs.
 */
package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.machine.DigitalMinerSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation machines: the digital miner, the seismic vibrator, the
 * teleporter and the QIO drive array, importer and exporter.
 */
final class AutomationMenus {

	private AutomationMenus() {
	}

	/** The radius choices the miner knows, up to its plugin-wide cap. */
	private static List<String> radii() {
		// The choices are the fixed steps at or under the cap, plus the cap itself when no step
		// equals it. With a cap of 20 this gives 4, 8, 16, 20. With 32 it gives all five steps and
		// nothing is appended. With 2 it gives only "2".
		int max = DigitalMinerSettings.maxRadius;
		List<String> radii = new ArrayList<>();
		for (int radius : new int[] {4, 8, 16, 24, 32}) {
			if (radius <= max) {
				radii.add(Integer.toString(radius));
			}
		}
		// The isEmpty test has to come first, because getLast throws on an empty list.
		if (radii.isEmpty() || Integer.parseInt(radii.getLast()) < max) {
			radii.add(Integer.toString(max));
		}
		return radii;
	}

	static void add(List<MenuYaml.Menu> menus) {
		// Controls on the top row, filters on the second, the output grid on the last three.
		var miner = new MenuLayout("digital_miner", 6)
				.button("info", MenuYaml.display(MenuLayout.at(0, 0), "DIAMOND_PICKAXE", "<aqua>Digital Miner",
						"<gray>Mines below it, within its radius, down to its lowest level:",
						"<gray>the blocks its filters name (put one of the block's item),",
						"<gray>or every ore without filters. Drops into its output."))
				.button("running", "    type: machineengine_data\n    data: running\n    slot: " + MenuLayout.at(0, 2)
								+ "\n    update: true\n"
								+ MenuYaml.item("LEVER", "<red>Running: <yellow>%zmenu_machineengine_data_running%",
										"<dark_gray>Click to start or stop"))
				.button("radius", MenuYaml.setting(MenuLayout.at(0, 3), "radius", radii(), "COMPASS",
						"<yellow>Radius: %zmenu_machineengine_data_radius% blocks"))
				.button("min-y", MenuYaml.setting(MenuLayout.at(0, 4), "min_y", List.of("-64", "-32", "0", "32", "64"),
						"LADDER", "<yellow>Lowest level: y %zmenu_machineengine_data_min_y%"))
				.upgrades()
				.energyHorizontal(2, 0)
				.energySlot(2, 3)
				.button("status", MenuYaml.status(MenuLayout.at(2, 5)));
		// Row 1 holds the nine filter slots in columns 0 to 8. They are numbered 1 to 9 within the
		// "filter" storage.
		for (int i = 0; i < 9; i++) {
			miner.slot("filter-" + (i + 1), 1, i, MenuLayout.Kind.EXTRA, "filter", i + 1, "Filter: the item of a block to mine");
		}
		// The 27 output slots fill rows 3 to 5. i / 9 picks the row offset and i % 9 the column,
		// so i = 10 lands on row 4, column 1 as output 11.
		for (int i = 0; i < 27; i++) {
			miner.slot("output-" + (i + 1), 3 + i / 9, i % 9, MenuLayout.Kind.OUTPUT, "output", i + 1, "Mined");
		}
		menus.add(miner.build());

		menus.add(new MenuLayout("seismic_vibrator", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "BELL", "<gold>Seismic Vibrator",
						"<gray>While it has energy (50 J/t), right-click it",
						"<gray>with a seismic reader to see the ground below"))
				.energy(1, 4)
				.build());

		menus.add(new MenuLayout("teleporter", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "ENDER_PEARL", "<light_purple>Teleporter",
						"<gray>Frame: 3 wide, 4 high, the teleporter at the bottom middle.",
						"<gray>Walk into it to reach the other teleporter of its frequency.",
						"<gray>Frequency: look at it, /mekanized frequency <name>"))
				.button("frequency", MenuYaml.display(MenuLayout.at(2, 2), "NAME_TAG",
						"<yellow>Frequency: %zmenu_machineengine_data_frequency%"))
				.energy(1, 4)
				.button("state", MenuYaml.display(MenuLayout.at(2, 6), "REDSTONE_TORCH",
						"<yellow>%zmenu_machineengine_state%"))
				.build());

		var array = new MenuLayout("qio_drive_array", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "ENDER_CHEST", "<aqua>QIO Drive Array",
						"<gray>Its drives set how much it holds.",
						"<gray>Frequency: %zmenu_machineengine_data_frequency%",
						"<gray>(look at it, /mekanized frequency <name>)"));
		// The twelve drive slots form two rows of six in columns 1 to 6, leaving the edge columns
		// free. For example, i = 7 goes to row 2, column 2.
		for (int i = 0; i < 12; i++) {
			array.slot("drive-" + (i + 1), 1 + i / 6, 1 + i % 6, MenuLayout.Kind.NORMAL, "drives", i + 1, "QIO drive");
		}
		menus.add(array.build());

		// The importer and exporter share one layout. Each array holds the machine id, the title,
		// a first lore line (coloured here) and a second lore line that carries its own colour
		// tag.
		for (String[] kind : new String[][] {
				{"qio_importer", "QIO Importer", "Takes from the block in front into the network:",
						"<gray>what its filters name, or everything"},
				{"qio_exporter", "QIO Exporter", "Puts into the block in front, from the network,",
						"<gray>what its filters name"},
		}) {
			var layout = new MenuLayout(kind[0], 5)
					.button("info", MenuYaml.display(MenuLayout.at(0, 4), "HOPPER", "<aqua>" + kind[1], "<gray>" + kind[2],
							kind[3], "<gray>Frequency: %zmenu_machineengine_data_frequency%"));
			// Both the importer and the exporter put their nine filters on row 2.
			for (int i = 0; i < 9; i++) {
				layout.slot("filter-" + (i + 1), 2, i, MenuLayout.Kind.EXTRA, "filter", i + 1, "Filter");
			}
			menus.add(layout.build());
		}
	}
}
