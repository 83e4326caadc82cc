package fr.syrelia.mekanized.paper.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers of the machine menus: common layouts, button YAML and the complete menu file, including the
 * side-configuration button that opens the shared side configuration menu.
 */
final class MenuYaml {

    private MenuYaml() {}

    /** A ready menu: the machine, its buttons, the side-configuration slot (-1: none), the size and the title. */
    record Menu(String machine, Map<String, String> buttons, int sideSlot, int size, String title) {}

    /** The machine's status display. */
    static String status(final int slot) {
        return display(slot, "REDSTONE_TORCH", "<yellow>%zmenu_machineengine_data_status%");
    }

    /** A machine setting button: each click moves to the next of {@code values}. */
    static String setting(final int slot, final String data, final List<String> values,
                          final String material, final String name, final String... lore) {
        // Copied into a growable list because List.of is fixed-size; List.of also rejects null
        // lore lines.
        final List<String> all = new ArrayList<>(List.of(lore));
        all.add("<dark_gray>Click to change");
        return "    type: machineengine_data\n"
                + "    data: " + data + "\n"
                + "    values: [" + String.join(", ", values) + "]\n"
                + "    slot: " + slot + "\n    update: true\n"
                + item(material, name, all.toArray(String[]::new));
    }

    /**
     * A powered input/output processing machine, with an optional secondary output and, when {@code chemical} is not
     * null, a chemical tank and a chemical slot labelled with it.
     */
    static MenuLayout processing(final String machine, final boolean secondOutput, final String chemical) {
        // Five rows with input at slot 19, progress at 20 to 22 and output at 23.
        final var layout = powered(machine)
                .slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Input")
                .progress(2, 2)
                .slot("output", 2, 5, MenuLayout.Kind.OUTPUT, "output", "Output");
        if (secondOutput) {
            // The secondary output is slot 2 of the same output storage, at slot 24.
            layout.slot("output-2", 2, 6, MenuLayout.Kind.OUTPUT_2, "output", 2, "Secondary output");
        }
        if (chemical != null) {
            // The chemical tank takes column 0, slots 9, 18 and 27, with its item slot below at
            // 36.
            layout.tank("chemical", 1, 0, MenuLayout.Tank.CHEMICAL, "chemical", "Chemical")
                    .slot("chemical-slot", 4, 0, MenuLayout.Kind.EXTRA, "chemical_slot", chemical);
        }
        return layout;
    }

    /** A five-row menu with the energy gauge, the energy item slot and the upgrades button. */
    static MenuLayout powered(final String machine) {
        // The energy gauge runs down the last column at slots 17, 26 and 35, the energy item slot
        // is 44 and upgrades are at 8.
        return new MenuLayout(machine, 5).energy(1, 8).energySlot(4, 8).upgrades();
    }

    /** A generator: energy gauge, state display and, when {@code fuel}, a fuel slot. */
    static MenuLayout generator(final String machine, final boolean fuel) {
        // Generators get no energy item slot and no upgrades button. The state display sits at
        // slot 22, row 2 column 4.
        final var layout = new MenuLayout(machine, 5).energy(1, 8)
                .button("state", display(22, "REDSTONE_TORCH", "<yellow>%zmenu_machineengine_state%"));
        if (fuel) {
            layout.slot("fuel", 2, 2, MenuLayout.Kind.INPUT, "fuel", "Fuel");
        }
        return layout;
    }

    /** The energy cube: horizontal energy gauge, a charge slot and the state display. */
    static MenuLayout energyCube(final String machine) {
        // The gauge takes slots 21 to 23, the charge slot is 25 and the state display is at slot 4
        // in the top row.
        return new MenuLayout(machine, 5).energyHorizontal(2, 3).slot("charge", 2, 7, MenuLayout.Kind.POWER,
                        "charge", "Charge an Energy Tablet")
                .button("state", display(4, "REDSTONE_TORCH", "<yellow>%zmenu_machineengine_state%"));
    }

    static String display(final int slot, final String material, final String name, final String... lore) {
        return "    slot: " + slot + "\n"
                + "    update: true\n"
                + item(material, name, lore);
    }

    static String item(final String material, final String name, final String... lore) {
        final var item = new StringBuilder()
                .append("    item:\n")
                .append("      material: ").append(material).append("\n")
                .append("      name: \"<!i>").append(name).append("\"\n");
        if (lore.length > 0) {
            item.append("      lore:\n");
            for (final String line : lore) {
                item.append("        - \"<!i>").append(line).append("\"\n");
            }
        }
        return item.toString();
    }

    /** The complete menu file: the buttons plus, when the machine has a side slot, the side-configuration button. */
    static String yaml(final Menu menu) {
        final var yaml = new StringBuilder()
                .append("# Mekanized ").append(menu.machine()).append(" menu (zMenu). Edit freely; delete to get the default back.\n")
                .append("# Buttons: machineengine_slot (a storage slot), machineengine_upgrades, machineengine_data (a setting),\n")
                .append("# machineengine_action (the machine's actions and lists, e.g. upgrade / upgrades);\n")
                .append("# placeholders %zmenu_machineengine_<key>%. The title's <image:...> and <shift:...> draw the window\n")
                .append("# (Mekanized's gui.yml, docs/MENU_TEXTURES_PLAN.md).\n")
                .append("size: ").append(menu.size()).append("\n")
                .append("name: \"").append(menu.title()).append("\"\n")
                .append("update-interval: 500\n")
                .append("\n")
                .append("items:\n");
        // Buttons go out in insertion order, each string already indented under its name.
        menu.buttons().forEach((name, button) -> yaml.append("  ").append(name).append(":\n").append(button));
        if (menu.sideSlot() < 0) {
            return yaml.toString();
        }
        // The side-configuration button always comes last, at the slot stored in the menu.
        return yaml
                .append("  side-config:\n")
                .append("    type: machineengine_menu\n")
                .append("    menu: ").append("mekanized_side_config").append("\n")
                .append("    groups: [items, energy, chemical, fluid, heat]\n")
                .append("    slot: ").append(menu.sideSlot()).append("\n")
                .append(MenuLayout.item("craftengine:mekanized:gui/icon/configuration",
                        "<gold>Side configuration", "<gray>Inputs, outputs and auto-eject per side"))
                .toString();
    }

}
