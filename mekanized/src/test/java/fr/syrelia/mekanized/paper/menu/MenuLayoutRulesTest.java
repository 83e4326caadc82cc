package fr.syrelia.mekanized.paper.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/** Job 29's rules: the title that draws a menu's frames. */
class MenuLayoutRulesTest {

    @Test
    void theTitleShiftsEachFrameToItsColumn() {
        // Queued right to left: the title sorts by x, and an overlay stays after its frame at the same x.
        final MenuLayout layout = new MenuLayout("crusher", 3)
                .slot("input", 1, 1, MenuLayout.Kind.INPUT, "input", "Input")
                .energySlot(1, 0);
        // From x 177 after the panel to column 0 (x 7); the overlay back over its frame's 18 + 1 pixels;
        // column 1 (x 25) one pixel back; then from x 44 to the name at x 8.
        assertEquals("<white><shift:-8><image:mekanized:gui/panel_3><shift:-170><image:mekanized:gui/slot_power_r1>"
                + "<shift:-19><image:mekanized:gui/overlay_power_r1><shift:-1><image:mekanized:gui/slot_input_r1>"
                + "<shift:-36></white><lang:block.mekanized.crusher>", layout.title());
        // Panel images exist for three to six rows only.
        assertThrows(IllegalArgumentException.class, () -> new MenuLayout("crusher", 7));
    }
}
