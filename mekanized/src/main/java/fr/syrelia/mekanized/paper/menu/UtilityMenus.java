/*
 * Builds the menus of the storage and utility machines: two 54-slot personal containers, one bin
 * per tier, a chargepad, the plenisher, the formulaic assemblicator, the three laser machines and
 * the oredictionificator. Slot grids are generated by loops that turn a running index into a row
 * (i / width) and a column (i % width). Each slot gets a 1-based number i + 1 used both in its id
 * and as its index into a storage.
 */
package fr.syrelia.mekanized.paper.menu;

import fr.syrelia.mekanized.machine.UtilityMachines;

import java.util.List;

/** Storage and utility machines and their menus. */
final class UtilityMenus {
    private UtilityMenus() {}

    static void add(List<MenuYaml.Menu> menus) {
        // Both container names get identical layouts: 54 NORMAL slots over storage "items", built
        // with noSides() and with no info button.
        for (String name : List.of("personal_chest", "personal_barrel")) {
            MenuLayout chest = new MenuLayout(name, 6).noSides();
            // Rows run from 0 to 5 and columns from 0 to 8. For example, i = 10 becomes "slot-11"
            // at row 1, column 1, with storage index 11. The empty last argument gives these slots
            // no label.
            for (int i = 0; i < 54; i++) {
                chest.slot("slot-" + (i + 1), i / 9, i % 9, MenuLayout.Kind.NORMAL, "items", i + 1, "");
            }
            menus.add(chest.build());
        }

        // One menu per entry of UtilityMachines.BIN_TIERS, named tier + "_bin". All of them share
        // one layout and the same storage key, items.
        for (String tier : UtilityMachines.BIN_TIERS) {
            menus.add(new MenuLayout(tier + "_bin", 5)
                    .button("info", MenuYaml.display(MenuLayout.at(0, 4), "BARREL", "<yellow>Bin",
                            "<gray>One kind of item, many of it.",
                            "<gray>Right-click the block with items to store them,",
                            "<gray>left-click to take a stack (sneak: one)"))
                    .slot("items", 2, 4, MenuLayout.Kind.NORMAL, "items", "Stored")
                    .button("amount", MenuYaml.display(MenuLayout.at(3, 4), "PAPER",
                            "<gray>%zmenu_machineengine_storage_items_amount%"
                                    + " / %zmenu_machineengine_storage_items_capacity%"))
                    .build());
        }

        // Only an info display and an energy gauge: the menu has no slots or buttons to act on.
        menus.add(new MenuLayout("chargepad", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "LIGHT_WEIGHTED_PRESSURE_PLATE",
                        "<yellow>Chargepad",
                        "<gray>Charges the energy items",
                        "<gray>of players standing on it"))
                .energy(1, 4)
                .build());

        // Starts from MenuYaml.powered rather than new MenuLayout. The buckets call at row 4 sits
        // under the tank at (1, 2), and the state display is at (2, 5).
        menus.add(MenuYaml.powered("fluidic_plenisher")
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "WATER_BUCKET", "<aqua>Fluidic Plenisher",
                        "<gray>Places water or lava below it,",
                        "<gray>filling the space down there"))
                .tank("fluid", 1, 2, MenuLayout.Tank.FLUID, "fluid", "Fluid")
                .buckets(4, 2, 3)
                .button("state", MenuYaml.display(MenuLayout.at(2, 5), "REDSTONE_TORCH",
                        "<yellow>%zmenu_machineengine_state%"))
                .build());

        // A 3x3 recipe pattern, three outputs and two rows of ingredient inputs.
        MenuLayout assemblicator = new MenuLayout("formulaic_assemblicator", 6);
        // Rows and columns 0 to 2 form the 3x3 pattern. For example, i = 5 is "pattern-6" at row
        // 1, column 2. The pattern slots are EXTRA, not INPUT.
        for (int i = 0; i < 9; i++) {
            assemblicator.slot("pattern-" + (i + 1), i / 3, i % 3, MenuLayout.Kind.EXTRA, "pattern", i + 1,
                    "Recipe (one item each, like a crafting table)");
        }
        // The outputs take row 1, columns 4 to 6, to the right of the pattern.
        for (int i = 0; i < 3; i++) {
            assemblicator.slot("output-" + (i + 1), 1, 4 + i, MenuLayout.Kind.OUTPUT, "output", i + 1, "Output");
        }
        // The 18 inputs fill rows 4 and 5. For example, i = 12 is "input-13" at row 5, column 3.
        for (int i = 0; i < 18; i++) {
            assemblicator.slot("input-" + (i + 1), 4 + i / 9, i % 9, MenuLayout.Kind.INPUT, "input", i + 1,
                    "Ingredients");
        }
        // Row 3 is left free by the slot loops: it holds the horizontal energy bar from column 0,
        // the energy slot at column 3 and the state display at column 5.
        menus.add(assemblicator
                .energyHorizontal(3, 0)
                .energySlot(3, 3)
                .button("state", MenuYaml.display(MenuLayout.at(3, 5), "CRAFTING_TABLE",
                        "<yellow>%zmenu_machineengine_state%"))
                .upgrades()
                .build());

        // The laser breaks blocks (or feeds a laser amplifier or a tractor
        // beam), the amplifier gathers its energy, the tractor keeps the drops.
        menus.add(new MenuLayout("laser", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "END_ROD", "<red>Laser",
                        "<gray>Fires out of its front (5 kJ/t): breaks blocks,",
                        "<gray>or feeds a laser amplifier or tractor beam"))
                .energy(1, 4)
                .redstone()
                .build());

        // The same layout as the laser, with the same energy and redstone parts; only the info
        // text differs.
        menus.add(new MenuLayout("laser_amplifier", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "END_CRYSTAL", "<red>Laser Amplifier",
                        "<gray>Gathers laser energy and fires it",
                        "<gray>out of its front while not powered by redstone"))
                .energy(1, 4)
                .redstone()
                .build());

        // The energy bar goes on row 4, under the item grid that the loop below places.
        MenuLayout tractor = new MenuLayout("laser_tractor_beam", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "END_CRYSTAL", "<red>Laser Tractor Beam",
                        "<gray>An amplifier that keeps",
                        "<gray>the drops of the blocks it breaks"))
                .energyHorizontal(4, 0)
                .redstone();
        // The 27 OUTPUT slots fill rows 1 to 3. For example, i = 26 is "items-27" at row 3, column
        // 8.
        for (int i = 0; i < 27; i++) {
            tractor.slot("items-" + (i + 1), 1 + i / 9, i % 9,
                    MenuLayout.Kind.OUTPUT, "items", i + 1, "Collected");
        }
        menus.add(tractor.build());

        // A single input and a single output on row 2, at columns 2 and 6, with no energy gauge.
        menus.add(new MenuLayout("oredictionificator", 5)
                .button("info", MenuYaml.display(MenuLayout.at(0, 4), "NAME_TAG", "<yellow>Oredictionificator",
                        "<gray>Turns ores, ingots, dusts... of other plugins",
                        "<gray>into Mekanized's (by their c: tags)"))
                .slot("input", 2, 2, MenuLayout.Kind.INPUT, "input", "Input")
                .slot("output", 2, 6, MenuLayout.Kind.OUTPUT, "output", "Output")
                .build());
    }
}
