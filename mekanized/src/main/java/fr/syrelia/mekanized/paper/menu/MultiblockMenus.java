/*
 * Builds the three multiblock menus and appends them, in this order, to the given list. Each is a
 * five-row layout of 45 slots with an info display at row 0 column 4, which is slot 4. None calls
 * noSides, so each keeps the side-configuration button at slot 7. None gets the energy item slot
 * or upgrades button that MenuYaml.powered adds.
 */
package fr.syrelia.mekanized.paper.menu;

import java.util.List;

/** The multiblock menus: dynamic tank, induction matrix and thermal evaporation plant. */
final class MultiblockMenus {

    private MultiblockMenus() {}

    static void add(final List<MenuYaml.Menu> menus) {
        // The fluid tank fills column 2 over rows 1 to 3, slots 29, 20 and 11 from the bottom up,
        // with its bucket slots just below at 38 and 39; the chemical tank mirrors it in column 6.
        menus.add(new MenuLayout("dynamic_tank", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "BUCKET", "<aqua>Dynamic Tank",
                        "<gray>Holds one fluid or one chemical,", "<gray>350,000 mB of fluid per block inside"))
                .tank("fluid", 1, 2, MenuLayout.Tank.FLUID, "fluid", "Fluid")
                .buckets(4, 2, 3)
                .tank("chemical", 1, 6, MenuLayout.Tank.CHEMICAL, "chemical", "Chemical")
                .build());
        // Only the energy gauge sits in column 4, on slots 31, 22 and 13 under the info display.
        menus.add(new MenuLayout("induction_casing", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "BEACON", "<aqua>Induction Matrix",
                        "<gray>Cells store energy, providers set the output rate.", "<gray>Configurator on a port: input or output"))
                .energy(1, 4)
                .build());
        menus.add(new MenuLayout("thermal_evaporation_block", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "SUNFLOWER", "<gold>Thermal Evaporation Plant",
                        "<gray>Water to brine, brine to liquid lithium.", "<gray>Faster when taller, by day, and when dry"))
                .tank("input", 1, 0, MenuLayout.Tank.FLUID, "input", "Input").buckets(4, 0, 1)
                .button("state", MenuYaml.display(MenuLayout.at(2, 4), "REDSTONE_TORCH",
                        "<yellow>%zmenu_machineengine_state%"))
                .tank("output", 1, 7, MenuLayout.Tank.FLUID, "output", "Output")
                .slot("output-bucket", 4, 7, MenuLayout.Kind.OUTPUT, "output_bucket", "Empty bucket to fill from the output")
                .build());
    }

}
