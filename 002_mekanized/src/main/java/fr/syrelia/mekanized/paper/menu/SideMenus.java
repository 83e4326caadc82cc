package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.EditableFiles;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.plugin.Plugin;

/**
 * The "Side configuration" menus: one view per resource group, switched from a shared tab row,
 * each showing the six sides of the machine around its front.
 */
public final class SideMenus {

    /**
     * Each group's view id and file name are this prefix plus "_" and the group's tab key. For
     * example, "mekanized_side_config_fluid" matches the tab buttons' menu ids.
     */
    static final String SIDE_MENU = "mekanized_side_config";
    /** Tab key, icon name, label, in display order. */
    static final String[][] GROUPS = {
            {"items", "items", "Items"},
            {"energy", "energy", "Energy"},
            {"chemical", "chemicals", "Chemicals"},
            {"fluid", "fluids", "Fluids"},
            {"heat", "heat", "Heat"},
    };

    /**
     * Each entry holds side id, label, row and column, forming a cross around the front at row 2,
     * column 4. Labels follow the player facing the front, so side "right" shows as "Left" at
     * column 3.
     */
    private static final Object[][] CROSS = {
            {"top", "Top", 1, 4}, {"right", "Left", 2, 3}, {"front", "Front", 2, 4},
            {"left", "Right", 2, 5}, {"back", "Back", 2, 6}, {"bottom", "Bottom", 3, 4},
    };

    private SideMenus() {
    }

    /** Id of the view for the first of the given groups, or null if none is known. */
    public static String sideMenuFor(Set<String> groups) {
        // The first match in GROUPS order is returned, whatever the set's order. An empty set
        // gives null.
        for (String[] group : GROUPS) {
            if (groups.contains(group[0])) {
                return SIDE_MENU + "_" + group[0];
            }
        }
        return null;
    }

    /**
     * index must be a GROUPS index; the tab frame and the highlighted tab both derive from it.
     */
    static MenuYaml.Menu sideMenu(int index) {
        String group = GROUPS[index][0];
        MenuLayout layout = new MenuLayout("side_config_" + group, 5)
                .name("Side configuration: " + GROUPS[index][2])
                .noSides()
                .button("back", """
                                    type: machineengine_menu
                                    slot: 0
                                """ + MenuLayout.item("craftengine:mekanized:gui/icon/back",
                                "<gray>Back to the machine"))
                // Marks the shown tab in the tab row.
                .frame(MenuLayout.Kind.EXTRA, 0, 2 + index);
        // Tab i sits in slot 2 + i, the same column as the frame above. For example, Fluids (index
        // 3) is slot 5.
        for (int i = 0; i < GROUPS.length; i++) {
            String tab = GROUPS[i][0];
            layout.button("tab-" + tab, """
                                    type: machineengine_menu
                                    menu: mekanized_side_config_%s
                                    group: %s
                                    slot: %d
                                """.formatted(tab, tab, 2 + i) + MenuLayout.item(
                            "craftengine:mekanized:gui/icon/" + GROUPS[i][1],
                            (i == index ? "<white>▶ " : "<gray>") + GROUPS[i][2],
                            i == index ? "<gray>Shown" : "<dark_gray>Click to show"));
        }
        // Toggles pushing outputs out of the machine's output sides; the button updates to show the state.
        layout.button("eject", """
                                    type: machineengine_data
                                    data: eject
                                    slot: 8
                                    update: true
                                """ + MenuLayout.item("craftengine:mekanized:gui/icon/auto_eject",
                            "<gold>Auto-eject: %zmenu_machineengine_data_eject%",
                            "<gray>Pushes outputs out of their output sides",
                            "<dark_gray>Click to switch"));
        for (Object[] entry : CROSS) {
            String side = (String) entry[0];
            String label = (String) entry[1];
            int row = (Integer) entry[2];
            int column = (Integer) entry[3];
            // The placeholder is completed twice: with "_mode%" for the icon and "%" for the text.
            // For example, "%zmenu_machineengine_side_fluid_top%".
            String state = "%zmenu_machineengine_side_" + group + "_" + side;
            layout.frame(MenuLayout.Kind.NORMAL, row, column)
                    .button("side-" + side, """
                                            type: machineengine_side
                                            side: %s
                                            group: %s
                                            slot: %d
                                        """.formatted(side, group, MenuLayout.at(row, column)) + MenuLayout.item(
                                    "craftengine:mekanized:gui/side/" + state + "_mode%",
                                    "<white>" + label + ": <yellow>" + state + "%",
                                    "<dark_gray>Click: input, output, both, none"));
        }
        layout.button("legend", MenuYaml.display(MenuLayout.at(4, 8), "PAPER",
                        "<gray>Sides of the machine",
                        "<dark_gray>Front: the face you placed it facing you",
                        "<dark_gray>Left and right as seen from the front",
                        "<red>■ <gray>input  <blue>■ <gray>output  <light_purple>■ <gray>both  <dark_gray>■ none"));
        return layout.build();
    }

    /**
     * Returns how many views files.install reported as installed. A failure for one group is
     * logged and the remaining groups are still tried.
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
                plugin.getLogger().warning("Could not install the side configuration menu: "
                        + e.getMessage());
            }
        }
        return installed;
    }
}
