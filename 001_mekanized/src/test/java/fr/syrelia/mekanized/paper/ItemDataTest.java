package fr.syrelia.mekanized.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

/** Job 28: an item's {@code mekanized.<field>} data, with the legacy persistent-data values moved into it. */
class ItemDataTest {

    @Test
    void fieldsRoundTripAndLegacyValuesMigrate() {
        ItemStack tool = new ItemStack(Material.DIAMOND_PICKAXE);
        NamespacedKey legacy = new NamespacedKey("mekanized", "modules");
        tool.editMeta(meta -> meta.getPersistentDataContainer()
                .set(legacy, PersistentDataType.STRING, "vein_mining_unit, energy_unit"));

        assertEquals(List.of("vein_mining_unit", "energy_unit"), ItemData.getStrings(tool, ItemData.Field.MODULES));
        assertFalse(tool.getItemMeta().getPersistentDataContainer().has(legacy));
        assertEquals(List.of("vein_mining_unit", "energy_unit"), ItemData.getStrings(tool, ItemData.Field.MODULES));

        ItemData.setStrings(tool, ItemData.Field.MODULES, List.of("silk_touch_unit"));
        ItemData.setLong(tool, ItemData.Field.DROPPER_AMOUNT, 42L);
        assertEquals(List.of("silk_touch_unit"), ItemData.getStrings(tool, ItemData.Field.MODULES));
        assertEquals(42L, ItemData.getLong(tool, ItemData.Field.DROPPER_AMOUNT));
    }
}
