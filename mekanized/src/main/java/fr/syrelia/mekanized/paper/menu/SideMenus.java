package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.EditableFiles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * One configuration menu per side group (items, energy, chemicals, fluids,
 * heat), with tabs to switch between the groups. A machine links to the
 * first group it carries through {@link #sideMenuFor}.
 */
public final class SideMenus {
    /**
     * Menu ids and file names are this prefix plus "_" and a group id, for example
     * "mekanized_side_config_energy". sideMenuFor, the tabs and install must build them the same
     * way.
     */
    static final String SIDE_MENU = "mekanized_side_config";

    /** group id, icon name, label. */
    static final String[][] GROUPS = {
            {"items", "items", "Items"},
            {"energy", "energy", "Energy"},
            {"chemical", "chemicals", "Chemicals"},
            {"fluid", "fluids", "Fluids"},
            {"heat", "heat", "Heat"}
    };

    /**
     * The six faces of the unfolded cube: side id, label, row, column. Labels follow the player
     * facing the front, so side "right" shows as "Left" at column 3.
     */
    private static final Object[][] CROSS = {
            {"top", "Top", 1, 4}, {"right", "Left", 2, 3}, {"front", "Front", 2, 4},
            {"left", "Right", 2, 5}, {"back", "Back", 2, 6}, {"bottom", "Bottom", 3, 4},
    };

    private SideMenus() {}

    /** The side menu of the first group a machine has, or null when it has none. */
    public static String sideMenuFor(Set<String> groups) {
        // The order of GROUPS is the priority: a machine with both energy and fluids opens on the
        // energy menu. It also sets the tab slots, 2 + index.
        for (String[] group : GROUPS) {
            if (groups.contains(group[0])) {
                return SIDE_MENU + "_" + group[0];
            }
        }
        // Also reached for an empty set, or one holding none of the five group ids.
        return null;
    }

    /**
     * The index selects the GROUPS entry. Slot 0 holds back and slot 8 eject, so the five tabs
     * fill slots 2 to 6, and the EXTRA frame at 2 + index marks the shown tab.
     */
    static MenuYaml.Menu sideMenu(int index) {
        String group = GROUPS[index][0];
        MenuLayout layout = new MenuLayout("side_config_" + group, 5)
                .name("Side configuration: " + GROUPS[index][2])
                .noSides()
                .button("back", "    type: machineengine_menu\n    slot: 0\n"
                        + MenuLayout.item("craftengine:mekanized:gui/icon/back", "<gray>Back to the machine"))
                .frame(MenuLayout.Kind.EXTRA, 0, 2 + index);
        for (int i = 0; i < GROUPS.length; i++) {
            String tab = GROUPS[i][0];
            layout.button("tab-" + tab, "    type: machineengine_menu\n    menu: " + SIDE_MENU + "_" + tab
                    + "\n    group: " + tab + "\n    slot: " + (2 + i) + "\n"
                    + MenuLayout.item("craftengine:mekanized:gui/icon/" + GROUPS[i][1],
                    (i == index ? "<white>▶ " : "<gray>") + GROUPS[i][2],
                    i == index ? "<gray>Shown" : "<dark_gray>Click to show"));
        }
        layout.button("eject", "    type: machineengine_data\n    data: eject\n    slot: 8\n    update: true\n"
                + MenuLayout.item("craftengine:mekanized:gui/icon/auto_eject",
                "<gold>Auto-eject: %zmenu_machineengine_data_eject%",
                "<gray>Pushes outputs out of their output sides",
                "<dark_gray>Click to switch"));
        // The faces form a cross: top above front, bottom below, and the front's left, front, right,
        // back along row 2.
        for (Object[] entry : CROSS) {
            String side = (String) entry[0];
            String label = (String) entry[1];
            int row = (Integer) entry[2];
            int column = (Integer) entry[3];
            // This placeholder is left open on purpose. Appending "_mode%" or "%" closes it, for
            // example %zmenu_machineengine_side_energy_top_mode%.
            String state = "%zmenu_machineengine_side_" + group + "_" + side;
            layout.frame(MenuLayout.Kind.NORMAL, row, column)
                    .button("side-" + side, "    type: machineengine_side\n    side: " + side
                    + "\n    group: " + group + "\n    slot: " + MenuLayout.at(row, column) + "\n"
                    + MenuLayout.item("craftengine:mekanized:gui/side/" + state + "_mode%",
                    "<white>" + label + ": <yellow>" + state + "%",
                    "<dark_gray>Click: input, output, both, none"));
        }
        layout.button("legend", MenuYaml.display(MenuLayout.at(4, 8), "PAPER", "<gray>Sides of the machine",
                "<dark_gray>Front: the face you placed it facing you",
                "<dark_gray>Left and right as seen from the front",
                "<red>■ <gray>input  <blue>■ <gray>output  <light_purple>■ <gray>both  <dark_gray>■ none"));
        return layout.build();
    }

    /**
     * This returns how many files files.install reported as written. An IOException only logs a
     * warning, and the loop goes on with the next group.
     */
    static int install(Plugin plugin, EditableFiles files, Path folder) {
        int installed = 0;
        for (int i = 0; i < GROUPS.length; i++) {
            try {
                if (files.install(folder.resolve(SIDE_MENU + "_" + GROUPS[i][0] + ".yml"),
                        MenuYaml.yaml(sideMenu(i)).getBytes(StandardCharsets.UTF_8))) {
                    installed++;
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not install the side configuration menu: " + e.getMessage());
            }
        }
        return installed;
    }
}
