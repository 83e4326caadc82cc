package fr.syrelia.mekanized.paper.menu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Builder for the machine menus on a grid of nine slots per row. Storage slots, gauges and buttons become zMenu
 * button YAML, and their frame images are collected into the menu title, which draws the window.
 *
 * <p>Anything the helpers do not cover goes through {@link #button}.
 */
final class MenuLayout {

    /** How a storage slot is framed; the image names the frame glyph. */
    enum Kind {
        NORMAL("slot_normal"),
        INPUT("slot_input"),
        INPUT_2("slot_input_2"),
        OUTPUT("slot_output"),
        OUTPUT_2("slot_output_2"),
        EXTRA("slot_extra"),
        POWER("slot_power");

        final String image;

        Kind(String image) {
            this.image = image;
        }
    }

    /** How a tank gauge is drawn. */
    enum Tank {
        CHEMICAL("chemical"),
        FLUID("fluid");

        final String shape;

        Tank(String shape) {
            this.shape = shape;
        }
    }

    /** Prefixes the label with its storage's color placeholder as a color tag. */
    private static String tinted(String prefix, String label) {
        // The prefix ends in an underscore, so "color%" closes its placeholder. Storage "fluid"
        // gives <color:%zmenu_machineengine_storage_fluid_color%> before the label.
        return "<color:" + prefix + "color%>" + label;
    }

    /** An image drawn in the title at a pixel x, with its width in pixels. */
    private record Glyph(String image, int x, int width) {}

    private final String machine;
    private final int rows;
    /**
     * Buttons are written in insertion order. A second button under the same name replaces the
     * first.
     */
    private final Map<String, String> buttons = new LinkedHashMap<>();
    /**
     * Glyphs are kept in call order and are only sorted by x when the title is built.
     */
    private final List<Glyph> glyphs = new ArrayList<>();
    /**
     * Starts at the same slot as SIDE_CONFIG. Any negative value leaves the side-configuration
     * button out of the file.
     */
    private int sideSlot = SIDE_CONFIG;
    /**
     * Stays null until name() is called, and title() then falls back to the block's translation
     * key.
     */
    private String name;

    MenuLayout(final String machine, final int rows) {
        // The title names its panel image by row count, so only three to six rows are accepted.
        if (rows < 3 || rows > 6) {
            throw new IllegalArgumentException("rows: " + rows);
        }
        this.machine = machine;
        this.rows = rows;
    }

    /** The slot for a row and a column of the grid. */
    static int at(final int row, final int column) {
        // There is no bounds check, so column 9 of a row is column 0 of the next. For example
        // at(2, 1) = 19 and at(1, 9) = at(2, 0) = 18.
        return row * 9 + column;
    }

    /** The left pixel of a grid column in the window. */
    private static int frameX(final int column) {
        // Cells are 18 pixels apart after a 7-pixel margin, so column 0 is at 7 and column 8 at
        // 151.
        return 7 + 18 * column;
    }

    /** Queues a title image for a grid cell; the row is part of the image name. */
    private void image(final String image, final int row, final int column, final int width) {
        // The title only shifts horizontally, so the row reaches the drawing solely through the
        // image name. For example slot_input in row 2 becomes mekanized:gui/slot_input_r2.
        glyphs.add(new Glyph("mekanized:gui/" + image + "_r" + row, frameX(column), width));
    }

    /** A storage slot and its frame image, exposing the given slot of the named storage. */
    MenuLayout slot(final String name, final int row, final int column, final Kind kind, final String storage,
                    final int storageSlot, final String label) {
        image(kind.image, row, column, 18);
        // The overlay is queued at the same x right after the frame, and the stable sort in
        // title() keeps it after the frame.
        if (kind == Kind.POWER) {
            image("overlay_power", row, column, 18);
        }
        // Reusing a name replaces the button, but the frame image is still queued again.
        buttons.put(name, "    type: machineengine_slot\n    slot: " + at(row, column) + "\n    storage: " + storage
                + "\n    storage-slot: " + storageSlot + "\n    update: true\n"
                + item("craftengine:mekanized:gui/empty", "<gray>" + label));
        return this;
    }

    MenuLayout slot(final String name, final int row, final int column, final Kind kind, final String storage,
                    final String label) {
        // Without a storage slot, slot 1 of the storage is exposed.
        return slot(name, row, column, kind, storage, 1, label);
    }

    /** The bucket input and output slots on one row. */
    MenuLayout buckets(final int row, final int inColumn, final int outColumn) {
        return slot("bucket-in", row, inColumn, Kind.INPUT, "bucket_in", "Bucket (fills or empties)")
                .slot("bucket-out", row, outColumn, Kind.OUTPUT, "bucket_out", "Buckets out");
    }

    /** The energy item slot. */
    MenuLayout energySlot(final int row, final int column) {
        return slot("energy-slot", row, column, Kind.POWER, "energy_slot", "Energy item (redstone: 10 kJ each)");
    }

    /**
     * A three-cell tall tank gauge in a tall frame, filled from the bottom and tinted by its storage's color; a
     * positive storage slot selects that slot's placeholders.
     */
    MenuLayout tank(final String name, final int topRow, final int column, final Tank tank, final String storage,
                    final int storageSlot, final String label) {
        // One frame image at the top row covers all three cells.
        image("frame_tall_gauge", topRow, column, 18);
        // A storage slot of 0 or less leaves the slot part out. Storage "output" with slot 2 gives
        // %zmenu_machineengine_storage_output_slot_2_, and with 0 gives
        // %zmenu_machineengine_storage_output_.
        final String prefix = "%zmenu_machineengine_storage_" + storage + "_"
                + (storageSlot > 0 ? "slot_" + storageSlot + "_" : "");
        bar(name, vertical(topRow, column), tank.shape, cells(prefix + "cell_"), prefix + "color%",
                tinted(prefix, label), "<gray>" + prefix + "name%",
                "<gray>" + prefix + "amount% / " + prefix + "capacity% mB");
        return this;
    }

    MenuLayout tank(final String name, final int topRow, final int column, final Tank tank, final String storage,
                    final String label) {
        return tank(name, topRow, column, tank, storage, 0, label);
    }

    /** The vertical energy gauge, three cells tall. */
    MenuLayout energy(final int topRow, final int column) {
        image("frame_power_vertical", topRow, column, 18);
        final String prefix = "%zmenu_machineengine_storage_energy_";
        // A null color leaves the energy bar undyed.
        bar("energy", vertical(topRow, column), "energy", cells(prefix + "cell_"), null, "<green>Energy",
                "<gray>" + prefix + "amount% / " + prefix + "capacity% J");
        return this;
    }

    /** The horizontal energy gauge, three cells wide. */
    MenuLayout energyHorizontal(final int row, final int column) {
        // The 54-pixel frame spans three cells, so the next glyph's shift is measured from x + 55.
        image("frame_power_horizontal", row, column, 54);
        final String prefix = "%zmenu_machineengine_storage_energy_";
        bar("energy", horizontal(row, column), "energy_horizontal", cells(prefix + "cell_"), null, "<green>Energy",
                "<gray>" + prefix + "amount% / " + prefix + "capacity% J");
        return this;
    }

    /** A horizontal heat gauge, tinted by its storage's color. */
    MenuLayout heat(final String name, final int row, final int column, final String storage, final String label) {
        image("frame_power_horizontal", row, column, 54);
        final String prefix = "%zmenu_machineengine_storage_" + storage + "_";
        bar(name, horizontal(row, column), "heat", cells(prefix + "cell_"), prefix + "color%",
                tinted(prefix, label), "<gray>" + prefix + "amount% / " + prefix + "capacity% J");
        return this;
    }

    /** A horizontal tank gauge drawn with the heat gauge's shape. */
    MenuLayout horizontalTank(final String name, final int row, final int column, final String storage,
                              final String label) {
        image("frame_power_horizontal", row, column, 54);
        final String prefix = "%zmenu_machineengine_storage_" + storage + "_";
        bar(name, horizontal(row, column), "heat", cells(prefix + "cell_"), prefix + "color%",
                tinted(prefix, label), "<gray>" + prefix + "name%", "<gray>" + prefix + "amount% / "
                        + prefix + "capacity% mB");
        return this;
    }

    /** A single-cell indicator driven by a machine data value and its cell placeholder. */
    MenuLayout lane(final String name, final int row, final int column, final String data, final String label) {
        image("frame_lane", row, column, 18);
        // Every cell index reads the same data placeholder. In the lore, the trailing % is a
        // literal percent sign after the value.
        bar(name, new int[] {at(row, column)}, "lane", k -> "%zmenu_machineengine_data_" + data + "_cell%", null,
                "<yellow>" + label, "<gray>%zmenu_machineengine_data_" + data + "% %");
        return this;
    }

    /** The three-cell progress bar. */
    MenuLayout progress(final int row, final int column) {
        image("frame_progress", row, column, 54);
        bar("progress", horizontal(row, column), "progress", cells("%zmenu_machineengine_process_cell_"), null,
                "<yellow>Progress", "<gray>%zmenu_machineengine_process_percent% %");
        return this;
    }

    /** The three cells of a vertical gauge, from the bottom up. */
    private static int[] vertical(final int topRow, final int column) {
        // The bottom cell comes first, so cell 0 is the bottom of the gauge. topRow + 2 must still
        // lie within the menu's rows.
        return new int[] {at(topRow + 2, column), at(topRow + 1, column), at(topRow, column)};
    }

    /** The three cells of a horizontal gauge. */
    private static int[] horizontal(final int row, final int column) {
        // column must be 6 or less, or the cells wrap onto the next row.
        return new int[] {at(row, column), at(row, column + 1), at(row, column + 2)};
    }

    private static IntFunction<String> cells(final String prefix) {
        // Cell k reads its own placeholder, e.g. cell 1 of "%zmenu_machineengine_process_cell_" is
        // %zmenu_machineengine_process_cell_1%.
        return k -> prefix + k + "%";
    }

    private void bar(final String name, final int[] slots, final String shape,
                     final IntFunction<String> level, final String color,
                     final String label, final String... lore) {
        // Each cell becomes its own button, named name-0, name-1 and so on. Its material path
        // carries the shape, the cell index and the fill level placeholder.
        for (int k = 0; k < slots.length; k++) {
            final var button = new StringBuilder()
                    .append("    slot: ").append(slots[k]).append('\n')
                    .append("    item:\n      material: \"craftengine:mekanized:gui/bar/").append(shape)
                    .append('/').append(k).append('/').append(level.apply(k)).append("\"\n");
            // Only colored gauges get the dye component and the flags that hide it from the
            // tooltip.
            if (color != null) {
                button.append("      components:\n        dyed-color: \"").append(color).append("\"\n")
                        .append("      flags: [HIDE_DYE, HIDE_ATTRIBUTES]\n");
            }
            button.append(text(label, lore));
            buttons.put(name + "-" + k, button.toString());
        }
    }

    MenuLayout button(final String name, final String yaml) {
        // The YAML goes in as given, so it must already carry the four-space indent of a button's
        // keys.
        buttons.put(name, yaml);
        return this;
    }

    MenuLayout upgrades() {
        buttons.put("upgrades", "    type: machineengine_upgrades\n    menu: mekanized_upgrades\n    slot: " + UPGRADES
                + "\n    update: true\n"
                + item("craftengine:mekanized:gui/icon/upgrade", "<aqua>Upgrades",
                "<gray>Installed: %zmenu_machineengine_upgrades%",
                "<dark_gray>Click to see them,",
                "<dark_gray>click with upgrades to install them"));
        return this;
    }

    /**
     * These are the last three cells of the top row, shared by the machine menus.
     */
    static final int UPGRADES = 8;
    static final int SIDE_CONFIG = 7;
    static final int REDSTONE = 6;

    MenuLayout redstone() {
        // values is the click cycle of the setting. The icon material embeds the current value, so
        // the icon follows it.
        buttons.put("redstone", "    type: machineengine_data\n    data: redstone\n    values: [ignored, high, low]\n"
                + "    slot: " + REDSTONE + "\n    update: true\n"
                + item("craftengine:mekanized:gui/icon/redstone_%zmenu_machineengine_data_redstone%",
                "<red>Redstone control: <yellow>%zmenu_machineengine_data_redstone%",
                "<gray>ignored: always works", "<gray>high: works while powered", "<gray>low: works while not powered",
                "<dark_gray>Click to switch"));
        return this;
    }

    /** Overrides the title text (defaults to the machine's block name). */
    MenuLayout name(final String name) {
        this.name = name;
        return this;
    }

    MenuLayout frame(final Kind kind, final int row, final int column) {
        image(kind.image, row, column, 18);
        return this;
    }

    MenuLayout noSides() {
        sideSlot = -1;
        return this;
    }

    MenuYaml.Menu build() {
        // Size is rows * 9, e.g. 45 for five rows. The record gets this layout's own map, so later
        // calls on the layout still change the menu.
        return new MenuYaml.Menu(machine, buttons, sideSlot, rows * 9, title());
    }

    /**
     * The title: the panel image for the row count, then each glyph from left to right with the shift that moves the
     * cursor to its x, then a shift back and the menu name.
     */
    String title() {
        // The panel is drawn after an 8-pixel step left, and the closing shift below undoes it.
        final var title = new StringBuilder("<white><shift:-8><image:mekanized:gui/panel_").append(rows)
                .append('>');
        // Cursor position after the panel, in the same pixel frame as frameX. A first glyph at
        // column 0 gets a shift of 7 - 177 = -170.
        int cursor = 177;
        final List<Glyph> sorted = new ArrayList<>(glyphs);
        // List.sort is stable, so glyphs at the same x keep their queue order.
        sorted.sort(Comparator.comparingInt(Glyph::x));
        for (final var glyph : sorted) {
            title.append("<shift:").append(glyph.x() - cursor).append("><image:").append(glyph.image()).append('>');
            // One pixel follows each image. An 18-wide glyph at 7 leaves the cursor at 26, so
            // column 1 (x 25) shifts by -1.
            cursor = glyph.x() + glyph.width() + 1;
        }
        final String name = this.name != null ? this.name : "<lang:block.mekanized." + machine + ">";
        // Moves the cursor to x 8 before the name. With no glyphs the shift is 8 - 177 = -169.
        return title.append("<shift:").append(8 - cursor).append("></white>").append(name).toString();
    }

    /**
     * Unlike item(), names and lore here carry no <!i>.
     */
    static String empty(final String material, final String name, final String... lore) {
        final var text = new StringBuilder()
                .append("    empty:\n")
                .append("      material: \"").append(material).append("\"\n")
                .append("      name: \"").append(name).append("\"\n");
        if (lore.length > 0) {
            text.append("      lore:\n");
            for (final String line : lore) {
                text.append("        - \"").append(line).append("\"\n");
            }
        }
        return text.toString();
    }

    static String item(final String material, final String name, final String... lore) {
        return "    item:\n" +
                "      material: \"" + material + "\"\n" +
                text(name, lore);
    }

    private static String text(final String name, final String... lore) {
        final var text = new StringBuilder()
                .append("      name: \"<!i>").append(name).append("\"\n");
        if (lore.length > 0) {
            text.append("      lore:\n");
            for (final String line : lore) {
                text.append("        - \"<!i>").append(line).append("\"\n");
            }
        }
        return text.toString();
    }

}
