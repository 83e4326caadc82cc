package fr.syrelia.mekanized.paper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.momirealms.craftengine.bukkit.api.BukkitAdaptor;
import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.libraries.nbt.ByteArrayTag;
import net.momirealms.craftengine.libraries.nbt.ListTag;
import net.momirealms.craftengine.libraries.nbt.LongTag;
import net.momirealms.craftengine.libraries.nbt.NumericTag;
import net.momirealms.craftengine.libraries.nbt.StringTag;
import net.momirealms.craftengine.libraries.nbt.Tag;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The one schema for Mekanized item state. Every field lives under a single root compound,
 * {@code mekanized.<field>}, in the item's SparrowNBT tags.
 *
 * <p>On read/write the legacy PublicBukkitValues {@code mekanized:<field>} value is lifted into the
 * new {@code mekanized.<field>} path.
 */
public final class ItemData {

    /**
     * Root compound for every field. Legacy values sit under OLD_PDC with the key "mekanized:"
     * followed by the field name.
     */
    private static final String ROOT = "mekanized";
    private static final String OLD_PDC = "PublicBukkitValues";

    /** Every typed field an item stores. */
    public enum Field {
        MODULES("modules"), MODULE_ENCHANTMENTS("module_enchantments"), CONFIGURATION("configuration"),
        DROPPER_TYPE("dropper_type"), DROPPER_AMOUNT("dropper_amount"), FORMULA("formula"),
        FREQUENCY("frequency"), BOX_BLOCK("box_block"), BOX_ITEMS("box_items"), BOX_SPAWNER("box_spawner");

        /**
         * This is the NBT key under ROOT and, with the "mekanized:" prefix, the legacy key.
         * Renaming it stops reads of items that were already stored.
         */
        private final String name;
        Field(String name) { this.name = name; }
    }

    private ItemData() {
    }

    // ===/* Read */===
    public static @Nullable String getString(@Nullable ItemStack stack, @NotNull Field field) {
        // Null when the field is absent, the stack is empty, or the stored tag is not a string.
        return read(stack, field) instanceof StringTag t ? t.value() : null;
    }

    public static long getLong(@Nullable ItemStack stack, @NotNull Field field) {
        // Any numeric tag type is widened to long. A missing or non-numeric value reads as 0.
        return read(stack, field) instanceof NumericTag t ? t.getAsLong() : 0L;
    }

    public static byte @Nullable [] getBytes(@Nullable ItemStack stack, @NotNull Field field) {
        return read(stack, field) instanceof ByteArrayTag t ? t.getAsByteArray() : null;
    }

    /** The string values of a field, from a list tag or a comma-separated string (empty when absent). */
    public static @NotNull List<String> getStrings(@Nullable ItemStack stack, @NotNull Field field) {
        return strings(read(stack, field));
    }

    // ===/* Write */===
    public static void setString(@NotNull ItemStack stack, @NotNull Field field, @Nullable String value) {
        write(stack, field, value == null ? null : new StringTag(value));
    }

    public static void setLong(@NotNull ItemStack stack, @NotNull Field field, long value) {
        // Zero clears the field, so a stored 0 and an absent field read the same through getLong.
        write(stack, field, value == 0 ? null : new LongTag(value));
    }

    public static void setBytes(@NotNull ItemStack stack, @NotNull Field field, byte @Nullable [] value) {
        write(stack, field, value == null ? null : new ByteArrayTag(value));
    }

    /** Write a list of strings (clears the field when empty). */
    public static void setStrings(@NotNull ItemStack stack, @NotNull Field field, @NotNull List<String> values) {
        // Clearing on empty keeps the round trip consistent, because getStrings returns an empty
        // list when absent.
        if (values.isEmpty()) {
            write(stack, field, null);
            return;
        }
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(new StringTag(value));
        }
        write(stack, field, list);
    }

    // ===/* Item-Read */===
    /**
     * Read a field straight off an item's NBT WITHOUT the legacy migration of
     * {@link #read(ItemStack, Field)}, so the item is never written back.
     */
    public static @Nullable Tag peek(@NotNull Item item, @NotNull Field field) {
        Tag current = item.getSparrowTag(ROOT, field.name);
        // Falls back to the legacy key but never moves it, so peeking leaves the item untouched.
        return current != null ? current : item.getSparrowTag(OLD_PDC, "mekanized:" + field.name);
    }

    public static @Nullable String peekString(@NotNull Item item, @NotNull Field field) {
        return peek(item, field) instanceof StringTag t ? t.value() : null;
    }

    public static long peekLong(@NotNull Item item, @NotNull Field field) {
        return peek(item, field) instanceof NumericTag t ? t.getAsLong() : 0L;
    }

    public static @NotNull List<String> peekStrings(@NotNull Item item, @NotNull Field field) {
        return strings(peek(item, field));
    }

    private static @NotNull List<String> strings(@Nullable Tag tag) {
        List<String> values = new ArrayList<>();
        if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                // Non-string list elements are skipped silently. String elements are kept as-is,
                // untrimmed.
                if (list.get(i) instanceof StringTag s) {
                    values.add(s.value());
                }
            }
        } else if (tag instanceof StringTag t && !t.value().isEmpty()) {
            // A legacy comma string like "a, b,,c" yields [a, b, c]: parts are trimmed and blank
            // parts are dropped.
            for (String part : t.value().split(",")) {
                if (!part.isBlank()) {
                    values.add(part.trim());
                }
            }
        }
        return values;
    }

    // ===/* Internals */===

    /** The tag at {@code mekanized.<field>}, transparently migrating a legacy PDC value into the new path. */
    private static @Nullable Tag read(@Nullable ItemStack stack, Field field) {
        // An empty or null stack has no tags, so every getter falls back to its default.
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        Item item = BukkitAdaptor.adapt(stack);
        Tag current = item.getSparrowTag(ROOT, field.name);
        if (current != null) {
            return current;
        }
        Tag legacy = item.getSparrowTag(OLD_PDC, "mekanized:" + field.name);
        if (legacy != null) {
            // The value is copied to the new path and the legacy key is removed. Later reads then
            // hit the new path and skip this branch.
            edit(stack, it -> {
                it.setSparrowTag(legacy, ROOT, field.name);
                it.removeTag(OLD_PDC, "mekanized:" + field.name);
            });
        }
        return legacy;
    }

    /** Store the value at the new path (removing it when null) and drop any legacy PDC value. */
    private static void write(ItemStack stack, Field field, @Nullable Tag value) {
        edit(stack, item -> {
            // The legacy key is always dropped. Otherwise, after the new path is cleared, a later
            // read would migrate the stale legacy value back.
            item.removeTag(OLD_PDC, "mekanized:" + field.name);
            if (value == null) {
                item.removeTag(ROOT, field.name);
            } else {
                item.setSparrowTag(value, ROOT, field.name);
            }
        });
    }

    /** Adapt, mutate, and write the (possibly cloned) backing stack back to the bukkit reference. */
    private static void edit(ItemStack stack, Consumer<Item> change) {
        Item item = BukkitAdaptor.adapt(stack);
        change.accept(item);
        ItemStack result = (ItemStack) item.platformItem();
        // When the adapted item wraps a different stack, only its meta is copied onto the caller's
        // reference. This way the caller's object sees the change.
        if (result != stack) {
            stack.setItemMeta(result.getItemMeta());
        }
    }

}
