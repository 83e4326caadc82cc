/*
 * Collects the definitions for every machine menu and writes each one as a YAML file into
 * MachineEngine's menus folder. menus() builds the processing machines, generators and energy
 * cubes itself, then lets each group class append its own. install() turns each menu into YAML,
 * writes it through EditableFiles, then adds the side menus and the upgrades menu and reports a
 * total.
 */
package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.EditableFiles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * The MachineEngine menus for the Paper side's machines: the processing
 * machines, the generators, the energy cubes and the other machine groups.
 */
public final class MenuCatalog {

	private MenuCatalog() {
	}

	/** Installs the menus into MachineEngine's menu folder, each its own file. */
	public static void install(Plugin plugin, EditableFiles files) {
		// The folder sits next to this plugin's data folder, under the MachineEngine folder,
		// rather than inside this plugin's own folder.
		Path folder = plugin.getDataFolder().toPath().getParent().resolve("MachineEngine/menus");
		int installed = 0;
		for (MenuYaml.Menu menu : menus()) {
			// Each machine gets the file "mekanized_<machine>.yml".
			Path file = folder.resolve("mekanized_" + menu.machine() + ".yml");
			try {
				// A menu counts only when files.install returns true. An IOException is logged,
				// and the loop moves on to the remaining menus.
				if (files.install(file, MenuYaml.yaml(menu).getBytes(StandardCharsets.UTF_8))) {
					installed++;
				}
			} catch (IOException e) {
				plugin.getLogger().warning("Could not install the menu " + file.getFileName() + ": " + e.getMessage());
			}
		}
		// The side menus report their own count, which is added to the total.
		installed += SideMenus.install(plugin, files, folder);
		// The upgrades menu is one file of its own.
		try {
			if (files.install(folder.resolve("mekanized_upgrades.yml"),
					MenuYaml.yaml(UpgradeMenu.menu()).getBytes(StandardCharsets.UTF_8))) {
				installed++;
			}
		} catch (IOException e) {
			plugin.getLogger().warning("Could not install the upgrades menu: " + e.getMessage());
		}
		// Nothing is logged when no file was installed.
		if (installed > 0) {
			plugin.getLogger().info("Installed " + installed + " Mekanized machine menus in " + folder);
		}
	}

	/** The menus, one per machine. */
	static List<MenuYaml.Menu> menus() {
		List<MenuYaml.Menu> menus = new ArrayList<>();
		// These three machines use the processing layout unchanged.
		for (String machine : List.of("enrichment_chamber", "crusher", "energized_smelter")) {
			menus.add(MenuYaml.processing(machine, false, null).build());
		}
		// The sawmill is the only processing machine here that passes true.
		menus.add(MenuYaml.processing("precision_sawmill", true, null).build());
		// The combiner adds its second-input slot to the processing layout before build.
		menus.add(MenuYaml.processing("combiner", false, null)
				.slot("extra", 3, 1, MenuLayout.Kind.EXTRA, "extra", "Second input")
				.build());
		menus.add(MenuYaml.processing("osmium_compressor", false, "Osmium source (osmium ingots)").build());
		menus.add(MenuYaml.processing("purification_chamber", false, "Oxygen source").build());
		menus.add(MenuYaml.processing("metallurgic_infuser", false, "Infuse source (redstone, coal, diamond dust...)").build());

		// The heat and bio generators pass true, and the solar generator passes false.
		menus.add(MenuYaml.generator("heat_generator", true).build());
		menus.add(MenuYaml.generator("bio_generator", true).build());
		menus.add(MenuYaml.generator("solar_generator", false).build());

		for (String tier : List.of("basic", "advanced", "elite", "ultimate", "creative")) {
			menus.add(MenuYaml.energyCube(tier + "_energy_cube").build());
		}

		// The group classes append to the same list in this order, which sets the order the files
		// are written in.
		ChemistryMenus.add(menus);
		LogisticsMenus.add(menus);
		MultiblockMenus.add(menus);
		ReactionAndPigmentMenus.add(menus);
		UtilityMenus.add(menus);
		ReactorMenus.add(menus);
		AutomationMenus.add(menus);
		LoaderAndBufferMenus.add(menus);
		StationMenu.add(menus);
		return menus;
	}
}
