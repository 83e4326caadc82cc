/*
 * Builds the upgrade menu. A back button and a tab header sit on row 0, and a row of upgrade
 * buttons sits at row 2, one per entry of MekanizedRegistry.UPGRADES. A single input button sits
 * at (4, 4). Each row button reads its list entry through placeholders built from its index and
 * passes that index in its action definition.
 */
package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.machine.MekanizedRegistry;

/**
 * The upgrade menu: one slot per upgrade of {@link MekanizedRegistry#UPGRADES}
 * in a row, and an input slot under them to put upgrades in.
 */
final class UpgradeMenu {
    static final String NAME = "mekanized_upgrades";
    /**
     * Read from the registry when the class initialises, so the number of buttons and the width of
     * the row follow the registry's size.
     */
    static final int UPGRADE_SLOTS = MekanizedRegistry.UPGRADES.size();

    /**
     * The upgrade buttons run from column FIRST_COLUMN to FIRST_COLUMN + UPGRADE_SLOTS - 1 on this
     * row. For example, with 5 upgrades they use columns 1 to 5.
     */
    private static final int ROW = 2;
    private static final int FIRST_COLUMN = 1;

    private UpgradeMenu() {}

    static MenuYaml.Menu menu() {
        // The back button has type machineengine_menu but no menu: key, unlike the tab buttons of
        // the side menus. The tab at slot 8 has no type line at all, and it is framed as EXTRA at
        // (0, 8).
        MenuLayout layout = new MenuLayout("upgrades", 5).name("Upgrades").noSides()
                .button("back", "    type: machineengine_menu\n    slot: 0\n"
                        + MenuLayout.item("craftengine:mekanized:gui/icon/back", "<gray>Back to the machine"))
                .frame(MenuLayout.Kind.EXTRA, 0, 8)
                .button("tab", "    slot: 8\n"
                        + MenuLayout.item("craftengine:mekanized:gui/icon/upgrade", "<white>▶ Upgrades",
                        "<gray>Installed: %zmenu_machineengine_upgrades%"));
        for (int i = 0; i < UPGRADE_SLOTS; i++) {
            // Prefix for the placeholders of list entry i. The item id is "craftengine:" followed
            // by the entry's item placeholder, and the lang key is item.<namespace>.<value>, built
            // from two other fields of the same entry.
            String field = "%zmenu_machineengine_list_upgrades_" + i + "_";
            layout.frame(MenuLayout.Kind.NORMAL, ROW, FIRST_COLUMN + i)
                    .button("upgrade-" + i, "    type: machineengine_action\n    action: upgrade\n    list: upgrades\n"
                            + "    index: " + i + "\n    slot: " + MenuLayout.at(ROW, FIRST_COLUMN + i) + "\n"
                            + MenuLayout.item("craftengine:" + field + "item%",
                            "<white><lang:item." + field + "namespace%." + field + "value%> <gray>"
                                    + field + "count%/" + field + "max%",
                            "<dark_gray>Click: take one out",
                            "<dark_gray>Shift-click: take them all out",
                            "<dark_gray>Click with upgrades: install them")
                            + MenuLayout.empty("craftengine:mekanized:gui/ghost_upgrade",
                            "<gray>No upgrade", "<dark_gray>This machine takes no more kinds"));
        }
        // The input button uses index 99 with input: true, so it stays apart from the list indices
        // 0 to UPGRADE_SLOTS - 1.
        layout.frame(MenuLayout.Kind.INPUT, 4, 4)
                .button("input", "    type: machineengine_action\n    action: upgrade\n    input: true\n"
                        + "    index: 99\n    slot: " + MenuLayout.at(4, 4) + "\n"
                        + MenuLayout.item("craftengine:mekanized:gui/empty", "<gray>Put upgrades here",
                        "<dark_gray>Click with upgrades (right-click: one),",
                        "<dark_gray>or shift-click them in your inventory"));
        return layout.build();
    }
}
