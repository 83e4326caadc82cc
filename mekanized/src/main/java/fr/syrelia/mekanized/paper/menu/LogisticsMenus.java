package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.machine.FactoryBehavior;
import fr.syrelia.mekanized.machine.LogisticsMachines;

import java.util.List;

/**
 * The logistics machines: the sorter and the factories.
 *
 * <p>A factory gives each lane one column, centred in the menu: its input above
 * its progress arrow and its output below it, with a second output row for
 * machines that make two outputs per lane.</p>
 */
final class LogisticsMenus {

	private LogisticsMenus() {
	}

	static void add(List<MenuYaml.Menu> menus) {
		// Nine filters on the second row (empty: let everything pass), the item in transit below them.
		var sorter = new MenuLayout("logistical_sorter", 5)
				.button("info", MenuYaml.display(MenuLayout.at(0, 4), "HOPPER", "<yellow>Logistical sorter",
						"<gray>Pulls from the block behind it,", "<gray>pushes out of its front.",
						"<gray>Only items like the filters pass (none: all)."))
				.slot("buffer", 3, 4, MenuLayout.Kind.NORMAL, "buffer", "In transit");
		// The loop counts from 1 for the slot names and indices, and shifts down by one for the
		// columns 0 to 8.
		for (int i = 1; i <= 9; i++) {
			sorter.slot("filter-" + i, 1, i - 1, MenuLayout.Kind.EXTRA, "filter", i, "Filter " + i);
		}
		menus.add(sorter.build());

		// These are four tiers. Creative gets no factory menus, unlike the tanks and cubes.
		for (String tier : List.of("basic", "advanced", "elite", "ultimate")) {
			int lanes = LogisticsMachines.LANES_BY_TIER.get(tier);
			for (LogisticsMachines.Kind kind : LogisticsMachines.KINDS) {
				menus.add(factory(tier, lanes, kind));
			}
		}
	}

	/** A six-row layout: energy and upgrades on the top row, the chemical tank on the second, the lanes below. */
	private static MenuYaml.Menu factory(String tier, int lanes, LogisticsMachines.Kind kind) {
		var layout = new MenuLayout(tier + "_" + kind.name() + "_factory", 6)
				.energyHorizontal(0, 0)
				.energySlot(0, 3).upgrades();
		if (kind.extraSlot()) {
			layout.slot("extra", 0, 4, MenuLayout.Kind.EXTRA, "extra", "Second input (every lane)");
		}
		if (kind.chemicalTank() > 0) {
			layout.horizontalTank("chemical", 1, 0, "chemical",
					kind.chemicalIsInput() ? "Infuse type" : "Chemical")
					.slot("chemical-slot", 1, 3, MenuLayout.Kind.EXTRA, "chemical_slot",
							kind.chemicalIsInput() ? "Infuse source" : "Chemical source");
		}
		// The lanes are centred in the nine columns. For example, 3 lanes take columns 3 to 5, and
		// 9 take 0 to 8. An even count leans left, so 4 lanes take columns 2 to 5. More than 9
		// lanes would give negative columns.
		int first = (9 - lanes) / 2;
		for (int lane = 0; lane < lanes; lane++) {
			int column = first + lane;
			layout.slot("input-" + (lane + 1), 2, column, MenuLayout.Kind.INPUT, FactoryBehavior.laneStorage(lane),
							"Lane " + (lane + 1))
					.lane("progress-" + (lane + 1), 3, column, "lane_" + (lane + 1), "Lane " + (lane + 1))
					.slot("output-" + (lane + 1), 4, column, MenuLayout.Kind.OUTPUT, "output", lane + 1, "Output");
			if (kind.outputsPerLane() > 1) {
				// Secondary output indices continue after the primary ones. With 3 lanes, lane 1's
				// second output is output-4, on row 5 below it.
				layout.slot("output-" + (lanes + lane + 1), 5, column, MenuLayout.Kind.OUTPUT_2, "output",
						lanes + lane + 1, "Secondary output");
			}
		}
		return layout.build();
	}
}
