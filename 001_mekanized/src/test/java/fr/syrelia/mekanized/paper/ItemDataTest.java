package fr.syrelia.mekanized.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.core.item.AbstractItem;
import net.momirealms.craftengine.core.item.ItemBuildContext;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import net.momirealms.craftengine.core.plugin.context.ContextHolder;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/** Job 28: an item's {@code mekanized.<field>} data, with the legacy persistent-data values moved into it, and its lore. */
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

    /** The gear lore processor, run as CraftEngine sends the item, lists the installed modules with their levels. */
    @Test
    void theGearLoreListsModules(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
            ItemData.setStrings(tool, ItemData.Field.MODULES, List.of("vein_mining_unit:2", "silk_touch_unit:1:off"));
            final AbstractItem<?> sent = BukkitAdaptor.adapt(tool).copy();
            final ItemBuildContext context = ItemBuildContext.of(null, sent, ContextHolder.empty());
            for (final NetworkItemProcessor processor : sent.getDefinitionOrNull().clientBoundProcessors()) {
                processor.apply(context);
            }
            final List<String> lore = sent.loreJson().orElseThrow().asList().stream()
                    .map(line -> text(GsonComponentSerializer.gson().deserializeFromTree(line))).toList();
            assertEquals("mekanized.lore.module_level(item.mekanized.module_vein_mining_unit(), 2, 4)", lore.get(0));
            assertEquals("mekanized.lore.module_off(item.mekanized.module_silk_touch_unit())", lore.get(1));
        } finally {
            server.stop();
        }
    }

    private static String text(final Component line) {
        return line instanceof TranslatableComponent translatable ? translatable.key() + translatable.arguments().stream()
                .map(argument -> text(argument.asComponent())).toList().toString().replace('[', '(').replace(']', ')')
                : ((TextComponent) line).content();
    }
}
