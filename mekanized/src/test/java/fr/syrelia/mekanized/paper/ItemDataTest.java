package fr.syrelia.mekanized.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import fr.syrelia.machineengine.api.paper.PaperItems;
import fr.syrelia.mekanized.MekanizedContent;
import fr.syrelia.mekanized.TestServers;
import fr.syrelia.mekanized.machine.ConfigurationCard;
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

    /** The gear lore processor, run as CraftEngine sends the item, lists the installed modules with their levels. */
    @Test
    void theGearLoreListsModules(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final ItemStack tool = PaperItems.itemOf(MekanizedContent.key("meka_tool"));
            ItemData.setStrings(tool, ItemData.Field.MODULES, List.of("vein_mining_unit:2", "silk_touch_unit:1:off"));
            final List<String> lore = lore(tool);
            assertEquals("mekanized.lore.module_level(item.mekanized.module_vein_mining_unit(), 2, 4)", lore.get(0));
            assertEquals("mekanized.lore.module_off(item.mekanized.module_silk_touch_unit())", lore.get(1));
        } finally {
            server.stop();
        }
    }

    /** Fields round-trip; a read moves the legacy value in, a write drops it (a peek leaves it); 0 or an empty list clears. */
    @Test
    void fieldsRoundTripAndLegacyValuesMigrate() {
        final ItemStack item = new ItemStack(Material.PAPER);
        final NamespacedKey frequency = new NamespacedKey("mekanized", "frequency");
        final NamespacedKey modules = new NamespacedKey("mekanized", "modules");
        item.editMeta(meta -> {
            meta.getPersistentDataContainer().set(frequency, PersistentDataType.STRING, "alpha");
            meta.getPersistentDataContainer().set(new NamespacedKey("mekanized", "dropper_amount"),
                    PersistentDataType.INTEGER, 7);
            meta.getPersistentDataContainer().set(modules, PersistentDataType.STRING, "a, b,,c");
        });
        // A peek (the lore, sent to clients) reads the legacy value and leaves it in place.
        assertEquals("alpha", ItemData.peekString(BukkitAdaptor.adapt(item), ItemData.Field.FREQUENCY));
        assertTrue(item.getItemMeta().getPersistentDataContainer().has(frequency));
        // Clearing the field drops the legacy value too, or the next read would bring it back.
        ItemData.setString(item, ItemData.Field.FREQUENCY, null);
        assertNull(ItemData.getString(item, ItemData.Field.FREQUENCY));
        // A legacy int reads as a long; 0 clears the field.
        assertEquals(7L, ItemData.getLong(item, ItemData.Field.DROPPER_AMOUNT));
        ItemData.setLong(item, ItemData.Field.DROPPER_AMOUNT, 42L);
        assertEquals(42L, ItemData.getLong(item, ItemData.Field.DROPPER_AMOUNT));
        ItemData.setLong(item, ItemData.Field.DROPPER_AMOUNT, 0);
        assertNull(ItemData.peek(BukkitAdaptor.adapt(item), ItemData.Field.DROPPER_AMOUNT));
        // A legacy comma list: parts trimmed, blank parts dropped, moved into the field by the read; an empty list clears.
        assertEquals(List.of("a", "b", "c"), ItemData.getStrings(item, ItemData.Field.MODULES));
        assertFalse(item.getItemMeta().getPersistentDataContainer().has(modules));
        ItemData.setStrings(item, ItemData.Field.MODULES, List.of("silk_touch_unit"));
        assertEquals(List.of("silk_touch_unit"), ItemData.getStrings(item, ItemData.Field.MODULES));
        ItemData.setStrings(item, ItemData.Field.MODULES, List.of());
        assertNull(ItemData.peek(BukkitAdaptor.adapt(item), ItemData.Field.MODULES));
    }

    /** The lore lines of a card's, a dropper's, a frequency's and a box's data. */
    @Test
    void theLoreFollowsTheStoredData(@TempDir final Path folder) throws IOException {
        final StandInServer server = TestServers.start(folder);
        try {
            final ItemStack item = PaperItems.itemOf(MekanizedContent.key("configuration_card"));
            ItemData.setString(item, ItemData.Field.CONFIGURATION,
                    ConfigurationCard.encode("mekanized:enrichment_chamber", List.of(), true, null));
            ItemData.setString(item, ItemData.Field.DROPPER_TYPE, "mekanized:fluid/brine");
            ItemData.setLong(item, ItemData.Field.DROPPER_AMOUNT, 1_500);
            ItemData.setString(item, ItemData.Field.FREQUENCY, "");
            ItemData.setString(item, ItemData.Field.BOX_BLOCK, "minecraft:chest[facing=north]");
            // The card names its machine's block; the dropper its fluid (PaperResourceNames), the amount and the
            // default capacity; a boxed block's state is cut off to name its material; an empty frequency, nothing.
            assertEquals(List.of("mekanized.lore.card(block.mekanized.enrichment_chamber())",
                    "mekanized.lore.dropper(block.mekanized.brine(), 1,500, 16,000)",
                    "mekanized.lore.box(block.minecraft.chest())"), lore(item));
            // An unregistered dropper type is shown as its id; an empty dropper adds no line.
            ItemData.setString(item, ItemData.Field.DROPPER_TYPE, "other:goo");
            assertEquals("mekanized.lore.dropper(other:goo, 1,500, 16,000)", lore(item).get(1));
            ItemData.setLong(item, ItemData.Field.DROPPER_AMOUNT, 0);
            assertEquals(2, lore(item).size());
        } finally {
            server.stop();
        }
    }

    /** The lore lines, once the processors ran as CraftEngine sends the item. */
    private static List<String> lore(final ItemStack item) {
        final AbstractItem<?> sent = BukkitAdaptor.adapt(item).copy();
        final ItemBuildContext context = ItemBuildContext.of(null, sent, ContextHolder.empty());
        for (final NetworkItemProcessor processor : sent.getDefinitionOrNull().clientBoundProcessors()) {
            processor.apply(context);
        }
        return sent.loreJson().orElseThrow().asList().stream()
                .map(line -> text(GsonComponentSerializer.gson().deserializeFromTree(line))).toList();
    }

    private static String text(final Component line) {
        return line instanceof TranslatableComponent translatable ? translatable.key() + translatable.arguments().stream()
                .map(argument -> text(argument.asComponent())).toList().toString().replace('[', '(').replace(']', ')')
                : ((TextComponent) line).content();
    }
}
