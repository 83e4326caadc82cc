package fr.syrelia.mekanized.paper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

/** Item lore and name lines as the menus show them. */
public final class Lore {

    private Lore() {
    }

    /** The text in {@code color}, not italic (item lore and custom names are italic unless told otherwise). */
    public static Component line(final String text, final NamedTextColor color) {
        return Component.text(text, color).decoration(TextDecoration.ITALIC, false);
    }
}
