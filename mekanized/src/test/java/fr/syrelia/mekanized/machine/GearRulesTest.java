package fr.syrelia.mekanized.machine;

import fr.syrelia.mekanized.machine.GearRules.Enchanted;
import fr.syrelia.mekanized.machine.GearRules.Installed;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.key.Key;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** The module bookkeeping that gear and the modification station rest on. */
class GearRulesTest {

    /** Module entries stored on gear: read leniently, one per name; a stopped one applies level 0. */
    @Test
    void moduleEntriesParseLeniently() {
        assertEquals(new Installed("drill", 4, true), Installed.parse(" drill:4 "));
        // Unreadable, zero, negative, empty or too large levels read as 1.
        for (String entry : List.of("drill", "drill:x", "drill:-3", "drill:", "drill:99999999999")) {
            assertEquals(new Installed("drill", 1, true), Installed.parse(entry), entry);
        }
        // Only an exact "off" stops a module; no name is no module.
        assertEquals(new Installed("drill", 2, true), Installed.parse("drill:2:OFF"));
        assertNull(Installed.parse(":3"));

        // The first entry of a name wins, malformed ones drop out, and the rest formats back.
        final List<Installed> modules = GearRules.parse(List.of("jetpack:2:off", ":1", "jetpack:5", "drill:3"));
        assertEquals(List.of("jetpack:2:off", "drill:3"), GearRules.format(modules));
        assertEquals(0, GearRules.level(modules, "jetpack"));
        assertEquals(2, GearRules.installedLevel(modules, "jetpack"));
    }

    /** Installing and removing levels within the cap; which item a module click acts on; capacity scaling. */
    @Test
    void installRemovePickAndScaleKeepTheCaps() {
        final List<Installed> one = GearRules.install(List.of(), "drill", 2);
        assertEquals(List.of(new Installed("drill", 2, true)), GearRules.install(one, "drill", 2));
        // At the cap nothing more installs; a cap below 1 counts as 1.
        assertNull(GearRules.install(GearRules.install(one, "drill", 2), "drill", 2));
        assertNull(GearRules.install(one, "drill", 0));
        // One level off keeps the rest; more levels than installed take the module out.
        final List<Installed> both = List.of(new Installed("drill", 3, false), new Installed("shears", 1, true));
        assertEquals(new Installed("drill", 2, false), GearRules.remove(both, "drill", 1).getFirst());
        assertEquals(List.of(new Installed("shears", 1, true)), GearRules.remove(both, "drill", 5));

        // The first fitting item under the cap, else the first fitting one.
        final Key drill = Key.key("mekanized", "module_drill"), other = Key.key("mekanized", "other");
        final List<Key> items = Arrays.asList(other, drill, null, drill);
        assertEquals(3, GearRules.pick(items, i -> i == 1 ? 3 : 2, Set.of(drill), 3));
        assertEquals(1, GearRules.pick(items, i -> 3, Set.of(drill), 3));

        // A scaled capacity saturates instead of overflowing; a level past the cap counts as the cap.
        assertEquals(Long.MAX_VALUE, GearRules.scaled(Long.MAX_VALUE / 3, 4, 2));
        assertEquals(3.0, GearRules.byLevel(1, 3, 9, 4));
    }

    /** Module enchantments on top of the item's own: given while wanted, the own level back after. */
    @Test
    void enchantmentSyncKeepsTheItemsOwnLevel() {
        // Stored as id|applied|own; malformed entries drop, a later duplicate wins.
        final Map<String, Enchanted> recorded = Enchanted.parse(
                List.of("efficiency|9|9", "efficiency|3|1", "fortune|x|1", "a|b|1|2"));
        assertEquals(Map.of("efficiency", new Enchanted(3, 1)), recorded);
        // Still showing the applied 3: its own stays the recorded 1, so the module's 2 applies.
        GearRules.EnchantmentSync sync = GearRules.syncEnchantments(Map.of("efficiency", 3), recorded,
                Map.of("efficiency", 2));
        assertEquals(Map.of("efficiency", new Enchanted(2, 1)), sync.recorded());
        // Changed elsewhere to 5: that is its own now, above the module's.
        assertEquals(Map.of("efficiency", new Enchanted(5, 5)), GearRules.syncEnchantments(
                Map.of("efficiency", 5), recorded, Map.of("efficiency", 2)).recorded());
        // No module wants it any more: back to its own, no longer recorded.
        sync = GearRules.syncEnchantments(Map.of("efficiency", 3), recorded, Map.of());
        assertEquals(Map.of("efficiency", 1), sync.levels());
        assertEquals(Map.of(), sync.recorded());
    }
}
