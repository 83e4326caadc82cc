/*
 * Builds the menu definitions of seven heat, boiler, turbine, reactor and phase-shifter machines
 * and appends them to the list passed in. Each menu is one MenuLayout chain: it starts with a
 * machine id and the number 5, places an info display at row 0 column 4, then tanks, gauges and
 * buttons by row and column, and ends with build(). Labels and values shown in the menus come from
 * %zmenu_machineengine_...% placeholders that are written into the text, so the layouts hold no
 * machine state.
 */
package fr.syrelia.mekanized.paper.menu;

import java.util.List;

/** Menus of the heaters, boiler, turbine, reactors and SPS. */
final class ReactorMenus {
    /**
     * Private so the class is never instantiated; add is its only entry point.
     */
    private ReactorMenus() {}

    /**
     * Appends the menus in a fixed order: heaters, boiler, turbine, fission, fusion, SPS. The list
     * must accept add, so an immutable list such as one from List.of would throw
     * UnsupportedOperationException here.
     */
    static void add(List<MenuYaml.Menu> menus) {
        // The setting is bound to the data key heater_rate, and the lore's placeholder
        // %zmenu_machineengine_data_heater_rate% ends in that same key, so the value the button
        // shows is the entry it configures. The energy gauge at column 0 and the heat gauge at (2,
        // 2) keep to the left of the button at (2, 6).
        menus.add(new MenuLayout("resistive_heater", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "MAGMA_BLOCK", "<gold>Resistive Heater",
                        "<gray>Turns energy into heat, given to the blocks",
                        "<gray>around it (a boiler valve, conductors)"))
                .energy(1, 0)
                .heat("heat", 2, 2, "heat", "Heat")
                .button("rate", MenuYaml.setting(MenuLayout.at(2, 6), "heater_rate",
                        List.of("100", "1000", "10000", "100000"),
                        "BLAZE_POWDER", "<yellow>Energy use: %zmenu_machineengine_data_heater_rate% J/t"))
                .build());

        // Unlike the resistive heater, this menu has no energy gauge; it has a fuel INPUT slot at
        // (2, 1). The state button reads the machine-wide %zmenu_machineengine_state% placeholder
        // rather than a data key.
        menus.add(new MenuLayout("fuelwood_heater", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "CAMPFIRE", "<gold>Fuelwood Heater",
                        "<gray>Burns furnace fuels for heat (400 J/t)"))
                .slot("fuel", 2, 1, MenuLayout.Kind.INPUT, "fuel", "Fuel")
                .heat("heat", 2, 3, "heat", "Heat")
                .button("state", MenuYaml.display(MenuLayout.at(2, 7), "REDSTONE_TORCH",
                        "<yellow>%zmenu_machineengine_state%"))
                .build());

        // Only water is a FLUID tank; steam and both sodium tanks are CHEMICAL. In every tank here
        // the id and the storage key are the same string. Row 1 uses columns 0, 4, 6 and 7, and
        // the heat gauge drops to row 2 at column 1.
        menus.add(new MenuLayout("boiler_casing", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "CAULDRON", "<aqua>Thermoelectric Boiler",
                        "<gray>Heat boils water into steam: heaters on a valve,",
                        "<gray>or superheated sodium from a fission reactor.",
                        "<gray>Inside: a layer of pressure dispersers, superheating elements",
                        "<gray>Configurator on a valve: input, steam out, sodium out"))
                .tank("water", 1, 0, MenuLayout.Tank.FLUID, "water", "Water")
                .heat("heat", 2, 1, "heat", "Heat")
                .tank("steam", 1, 4, MenuLayout.Tank.CHEMICAL, "steam", "Steam")
                .tank("coolant", 1, 6, MenuLayout.Tank.CHEMICAL, "coolant", "Superheated sodium (in)")
                .tank("cooled", 1, 7, MenuLayout.Tank.CHEMICAL, "cooled", "Sodium (out)")
                .button("status", MenuYaml.status(MenuLayout.at(4, 4)))
                .build());

        // Steam in at column 1, energy at column 4 and condensed water at column 7 are spaced
        // across row 1. The status button at (4, 4) is placed the same way as in the boiler.
        menus.add(new MenuLayout("turbine_casing", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "IRON_BARS", "<aqua>Industrial Turbine",
                        "<gray>Steam turns the rotors (blades: right-click a rotor),",
                        "<gray>coils make energy, vents let steam through,",
                        "<gray>condensers give water back. Valves give energy and water"))
                .tank("steam", 1, 1, MenuLayout.Tank.CHEMICAL, "steam", "Steam")
                .energy(1, 4)
                .tank("water", 1, 7, MenuLayout.Tank.FLUID, "water", "Condensed water")
                .button("status", MenuYaml.status(MenuLayout.at(4, 4)))
                .build());

        // The six tanks fill row 1 from column 0 to column 5. The running and rate buttons sit in
        // column 7, on rows 2 and 3, so they stay clear of the tanks.
        menus.add(new MenuLayout("fission_reactor_casing", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "BEACON", "<green>Fission Reactor",
                        "<gray>Burns fissile fuel; water or sodium cools it.",
                        "<gray>Too hot: damage, then a SCRAM (it stops).",
                        "<gray>Configurator on a port: input, coolant out, waste out"))
                .tank("fuel", 1, 0, MenuLayout.Tank.CHEMICAL, "fuel", "Fissile fuel")
                .tank("waste", 1, 1, MenuLayout.Tank.CHEMICAL, "waste", "Nuclear waste")
                .tank("water", 1, 2, MenuLayout.Tank.FLUID, "water", "Water (coolant)")
                .tank("steam", 1, 3, MenuLayout.Tank.CHEMICAL, "steam", "Steam")
                .tank("sodium", 1, 4, MenuLayout.Tank.CHEMICAL, "sodium", "Sodium (coolant)")
                .tank("hot", 1, 5, MenuLayout.Tank.CHEMICAL, "hot", "Superheated sodium")
                .button("running", "    type: machineengine_data\n    data: running\n    slot: "
                        + MenuLayout.at(2, 7)
                        + "\n    update: true\n"
                        + MenuYaml.item("LEVER", "<red>Running: <yellow>%zmenu_machineengine_data_running%",
                        "<dark_gray>Click to start or stop"))
                .button("rate", MenuYaml.setting(MenuLayout.at(3, 7), "burn_rate",
                        List.of("0.1", "1", "5", "10", "50", "100"),
                        "BLAZE_POWDER", "<yellow>Burn rate: %zmenu_machineengine_data_burn_rate% mB/t",
                        "<gray>At most 1 mB/t per fuel assembly"))
                .button("status", MenuYaml.status(MenuLayout.at(4, 4)))
                .build());

        // The ignition display reads the storage placeholders ignition_amount and
        // ignition_capacity. These belong to a separate ignition storage, not the energy gauge at
        // (1, 3). The injection rate setting offers values from 2 to 98.
        menus.add(new MenuLayout("fusion_reactor_frame", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "END_CRYSTAL", "<light_purple>Fusion Reactor",
                        "<gray>Ignite it with lasers into a laser focus matrix",
                        "<gray>(400 MJ), with deuterium and tritium inside.",
                        "<gray>Configurator on a port: input, energy out"))
                .tank("deuterium", 1, 0, MenuLayout.Tank.CHEMICAL, "deuterium", "Deuterium")
                .tank("tritium", 1, 1, MenuLayout.Tank.CHEMICAL, "tritium", "Tritium")
                .energy(1, 3)
                .button("ignition", MenuYaml.display(MenuLayout.at(2, 5), "GLOWSTONE_DUST", "<gold>Laser energy",
                        "<gray>%zmenu_machineengine_storage_ignition_amount% / %zmenu_machineengine_storage_ignition_capacity% J"))
                .button("rate", MenuYaml.setting(MenuLayout.at(2, 7), "injection_rate",
                        List.of("2", "10", "20", "50", "98"),
                        "BLAZE_POWDER", "<yellow>Injection rate: %zmenu_machineengine_data_injection_rate% mB/t"))
                .button("status", MenuYaml.status(MenuLayout.at(4, 4)))
                .build());

        // Polonium at column 0 and antimatter at column 6 flank the energy gauge at column 3.
        // Unlike the fission and fusion menus, this one has no rate or on/off button.
        menus.add(new MenuLayout("sps_casing", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "NETHER_STAR",
                        "<light_purple>Supercritical Phase Shifter",
                        "<gray>Energy turns polonium into antimatter:",
                        "<gray>1,000 mB and 1 GJ per mB.",
                        "<gray>Configurator on a port: input, antimatter out"))
                .tank("polonium", 1, 0, MenuLayout.Tank.CHEMICAL, "polonium", "Polonium")
                .energy(1, 3)
                .tank("antimatter", 1, 6, MenuLayout.Tank.CHEMICAL, "antimatter", "Antimatter")
                .button("status", MenuYaml.status(MenuLayout.at(4, 4)))
                .build());
    }
}
