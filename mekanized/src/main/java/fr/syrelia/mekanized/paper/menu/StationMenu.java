/*
 * Builds the single modification station menu. On the left, column 1 holds a module input slot, a
 * progress lane and a gear slot stacked on rows 1 to 3. A 15-button grid shows the installed
 * modules, and column 8 holds the energy gauge and its slot. Each grid button reads one entry of
 * the modules list through placeholders indexed by its position.
 */
package fr.syrelia.mekanized.paper.menu;

import java.util.List;

/**
 * The modification station menu: the module and gear slots on the left,
 * a 5x3 grid of the installed modules, and the energy gauge on the right.
 */
final class StationMenu {
    /** Number of module slots in the grid. */
    static final int MODULE_SLOTS = 15;
    /** Top row and first column of the grid. */
    static final int FIRST_ROW = 1;
    static final int FIRST_COLUMN = 3;
    /** Grid width. */
    static final int COLUMNS = 5;

    private StationMenu() {}

    /**
     * Wraps menu() so that the station is registered the same way as the other menu groups,
     * through an add(List) call.
     */
    static void add(List<MenuYaml.Menu> menus) {
        menus.add(menu());
    }

    static MenuYaml.Menu menu() {
        MenuLayout layout = new MenuLayout("modification_station", 5)
                .slot("module", 1, 1, MenuLayout.Kind.INPUT, "module", "Module to install")
                .lane("progress", 2, 1, "progress", "Installing")
                .slot("gear", 3, 1, MenuLayout.Kind.NORMAL, "gear", "MekaSuit piece or Meka-Tool")
                .button("status", MenuYaml.display(MenuLayout.at(4, 1), "REDSTONE_TORCH",
                        "<yellow>%zmenu_machineengine_data_status%"))
                .energy(1, 8)
                .energySlot(4, 8);
        // Fills the grid row by row. For example, i = 7 gives row 1 + 7 / 5 = 2 and column 3 + 7 %
        // 5 = 5, and i = 14 gives (3, 7). So the grid spans rows 1 to 3 and columns 3 to 7,
        // leaving column 8 free for the energy parts.
        for (int i = 0; i < MODULE_SLOTS; i++) {
            int row = FIRST_ROW + i / COLUMNS;
            int column = FIRST_COLUMN + i % COLUMNS;
            // The placeholder prefix is completed by appending name%, level%, max% or state%. For
            // i = 2 this gives %zmenu_machineengine_list_modules_2_name%. The item id and the lang
            // key are built from that name, so the icon changes with the installed module.
            String field = "%zmenu_machineengine_list_modules_" + i + "_";
            layout.frame(MenuLayout.Kind.NORMAL, row, column)
                    .button("module-" + i, "    type: machineengine_action\n    action: module\n    list: modules\n"
                            + "    index: " + i + "\n    slot: " + MenuLayout.at(row, column) + "\n"
                            + MenuLayout.item("craftengine:mekanized:module_" + field + "name%",
                            "<white><lang:item.mekanized.module_" + field + "name%> <gray>"
                                    + field + "level%/" + field + "max% " + field + "state%",
                            "<dark_gray>Click: take one level out",
                            "<dark_gray>Shift-click: take it all out",
                            "<dark_gray>Right-click: switch on or off")
                            + MenuLayout.empty("craftengine:mekanized:gui/ghost_module",
                            "<gray>No module", "<dark_gray>Put gear and a module in on the left",
                            "<dark_gray>to install it"));
        }
        // The ghost_module item text is appended after each button's own item text, inside the
        // same button definition.
        return layout.build();
    }
}
