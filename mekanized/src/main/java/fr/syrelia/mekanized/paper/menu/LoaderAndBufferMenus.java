/*
 * Appends the menus for the dimensional stabilizer, quantum entangloporter, radioactive waste
 * barrel and nutritional liquifier. The stabilizer's radius choices and the lore that explains
 * them are both built from ChunkLoadingSettings.maxRadius, so the two lists line up entry for
 * entry.
 */
package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.machine.ChunkLoadingSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The dimensional stabilizer, which holds its chunks loaded while it has energy,
 * the quantum entangloporter, a buffer shared by every entangloporter of a
 * frequency, the radioactive waste barrel and the nutritional liquifier.
 */
final class LoaderAndBufferMenus {

	private LoaderAndBufferMenus() {
	}

	/** Every radius the stabilizer knows, from 0 (its own chunk) up to the cap. */
	private static List<String> radii() {
		List<String> radii = new ArrayList<>();
		// There are maxRadius + 1 choices, counting 0. A negative cap gives an empty list.
		for (int radius = 0; radius <= ChunkLoadingSettings.maxRadius; radius++) {
			radii.add(Integer.toString(radius));
		}
		return radii;
	}

	/** The square each radius covers, in chunks to a side, for the lore to show. */
	private static String radiusAreas() {
		StringBuilder text = new StringBuilder();
		// This walks the same range as radii(), so each choice has one matching lore entry.
		for (int radius = 0; radius <= ChunkLoadingSettings.maxRadius; radius++) {
			if (radius > 0) {
				text.append(", ");
			}
			// A radius of r covers r chunks on each side of the centre chunk, which makes 2r + 1
			// chunks to a side. With a cap of 2 the text reads "0: its chunk, 1: 3 x 3, 2: 5 x 5".
			int side = 2 * radius + 1;
			text.append(radius).append(": ").append(radius == 0 ? "its chunk" : side + " x " + side);
		}
		return text.toString();
	}

	/**
	 * The stabilizer and the other two non-processing machines start from a plain MenuLayout. Only
	 * the liquifier starts from the powered base.
	 */
	static void add(List<MenuYaml.Menu> menus) {
		menus.add(new MenuLayout("dimensional_stabilizer", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "END_CRYSTAL",
						"<light_purple>Dimensional Stabilizer",
						"<gray>Keeps the chunks around it loaded",
						"<gray>while it has energy, paid per chunk."))
				.button("radius", MenuYaml.setting(MenuLayout.at(2, 2), "radius", radii(), "COMPASS",
						"<yellow>Chunks around: %zmenu_machineengine_data_radius%", "<gray>" + radiusAreas()))
				.button("status", MenuYaml.status(MenuLayout.at(2, 4)))
				.energy(1, 8)
				.energySlot(4, 8)
				.build());

		// The "entangloporter_mode" setting switches between send and receive. The item slot and
		// the two tanks read the "items", "fluid" and "chemical" storages.
		menus.add(new MenuLayout("quantum_entangloporter", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "ENDER_EYE", "<light_purple>Quantum Entangloporter",
						"<gray>Every entangloporter of a frequency shares one buffer.",
						"<gray>Sending ones fill it from pipes, cables and hoppers;",
						"<gray>receiving ones empty it out of every side.",
						"<gray>Frequency: look at it, /mekanized frequency <name>"))
				.button("frequency", MenuYaml.display(MenuLayout.at(1, 1), "NAME_TAG",
						"<yellow>Frequency: %zmenu_machineengine_data_frequency%"))
				.button("mode", MenuYaml.setting(MenuLayout.at(3, 1), "entangloporter_mode", List.of("send", "receive"),
						"COMPARATOR", "<yellow>Mode: %zmenu_machineengine_data_entangloporter_mode%"))
				.energy(1, 3)
				.slot("items", 2, 4, MenuLayout.Kind.NORMAL, "items", "Items")
				.tank("fluid", 1, 5, MenuLayout.Tank.FLUID, "fluid", "Fluid")
				.tank("chemical", 1, 6, MenuLayout.Tank.CHEMICAL, "chemical", "Chemical")
				.noSides()
				.build());

		menus.add(new MenuLayout("radioactive_waste_barrel", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "BARREL", "<green>Radioactive Waste Barrel",
						"<gray>Holds radioactive chemicals safely",
						"<gray>while they slowly decay."))
				.tank("waste", 1, 4, MenuLayout.Tank.CHEMICAL, "waste", "Waste")
				.noSides()
				.build());

		// The liquifier adds its own info button on top of the powered base.
		menus.add(MenuYaml.powered("nutritional_liquifier")
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "BREAD", "<gold>Nutritional Liquifier",
						"<gray>Food into nutritional paste: 50 mB per hunger point.",
						"<gray>Right-click it with a canteen to fill it."))
				.slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Food")
				.progress(2, 2)
				.tank("paste", 1, 5, MenuLayout.Tank.FLUID, "paste", "Nutritional paste")
				.build());
	}
}
