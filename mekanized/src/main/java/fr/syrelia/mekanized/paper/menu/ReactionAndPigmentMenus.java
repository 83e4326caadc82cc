/*
 * Appends the menus of several chemical, pigment and generator machines to the given list, in the
 * order built. Most start from MenuYaml.powered, which already puts the energy gauge in column 8,
 * the energy item slot at slot 44 and the upgrades button at slot 8, so the parts added here stay
 * in columns 0 to 7. The generators start from MenuYaml.generator, which gives the energy gauge
 * and a state display at slot 22.
 */
package fr.syrelia.mekanized.paper.menu;

import java.util.List;

/** Menus for the reaction chamber, isotopic centrifuge, solar neutron activator, pigment line and some generators. */
final class ReactionAndPigmentMenus {

    private ReactionAndPigmentMenus() {}

    /**
     * Button names must differ within one menu, because the layout keys buttons by name in a map
     * and a repeat replaces the earlier one; gauges store their cells under the name plus -0 to
     * -2.
     */
    static void add(final List<MenuYaml.Menu> menus) {
        // Fluid, chemical and item inputs; item and chemical outputs.
        menus.add(MenuYaml.powered("pressurized_reaction_chamber")
                .tank("fluid", 1, 0, MenuLayout.Tank.FLUID, "fluid", "Fluid input").buckets(4, 0, 1)
                .tank("chemical", 1, 1, MenuLayout.Tank.CHEMICAL, "chemical", "Chemical input")
                .slot("input", 2, 2, MenuLayout.Kind.INPUT, "input", "Item input").progress(2, 3)
                .slot("output", 2, 6, MenuLayout.Kind.OUTPUT, "output", "Item output")
                .tank("chemical-output", 1, 7, MenuLayout.Tank.CHEMICAL, "chemical_output", "Chemical output")
                .build());
        // The progress bar at row 2 column 2 covers columns 2 to 4, so the output tank starts at
        // column 5.
        menus.add(MenuYaml.powered("isotopic_centrifuge")
                .tank("input", 1, 0, MenuLayout.Tank.CHEMICAL, "input", "Input").progress(2, 2)
                .tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Output")
                .build());
        // No energy gauge here; the state display explains the daylight condition.
        menus.add(new MenuLayout("solar_neutron_activator", 5)
                .tank("input", 1, 1, MenuLayout.Tank.CHEMICAL, "input", "Input")
                .button("state", MenuYaml.display(MenuLayout.at(2, 4), "SUNFLOWER",
                        "<yellow>%zmenu_machineengine_state%", "<gray>Works in daylight under open sky"))
                .tank("output", 1, 7, MenuLayout.Tank.CHEMICAL, "output", "Output")
                .build());
        // Both machines share one layout; the second string only labels the chemical tank.
        for (final String[] machine : new String[][] {
                {"antiprotonic_nucleosynthesizer", "Antimatter"}, {"painting_machine", "Pigment"}}) {
            menus.add(MenuYaml.powered(machine[0])
                    .tank("chemical", 1, 0, MenuLayout.Tank.CHEMICAL, "chemical", machine[1])
                    .slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Input").progress(2, 2)
                    .slot("output", 2, 5, MenuLayout.Kind.OUTPUT, "output", "Output")
                    .build());
        }
        menus.add(MenuYaml.powered("pigment_extractor")
                .slot("input", 2, 1, MenuLayout.Kind.INPUT, "input", "Input").progress(2, 2)
                .tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Pigment")
                .build());
        menus.add(MenuYaml.powered("pigment_mixer")
                .tank("left", 1, 0, MenuLayout.Tank.CHEMICAL, "left", "Left pigment (left side)")
                .tank("right", 1, 1, MenuLayout.Tank.CHEMICAL, "right", "Right pigment (right side)")
                .progress(2, 2)
                .tank("output", 1, 5, MenuLayout.Tank.CHEMICAL, "output", "Output (front)")
                .build());
        // With fuel false no item fuel slot is added; the chemical fuel tank in column 0 takes its
        // place.
        menus.add(MenuYaml.generator("gas_burning_generator", false)
                .tank("fuel", 1, 0, MenuLayout.Tank.CHEMICAL, "fuel", "Fuel (hydrogen, ethene)")
                .build());
        // These two show only the energy gauge and the state display, plus the side-configuration
        // button that MenuYaml.yaml adds at slot 7.
        menus.add(MenuYaml.generator("wind_generator", false).build());
        menus.add(MenuYaml.generator("advanced_solar_generator", false).build());
    }

}
