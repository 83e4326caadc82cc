// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item;

import java.util.Optional;

import com.google.gson.JsonArray;
import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.libraries.nbt.Tag;
import org.jetbrains.annotations.Nullable;

/** An item stack seen through CraftEngine: its custom behaviours, its NBT and its lore. */
public interface Item {

    /** The custom item's behaviours; empty for an item that is not a custom one. */
    Optional<ItemBehavior> getBehavior();

    /** The tag at a path of compound names, e.g. {@code ("mekanized", "frequency")}; null when absent. */
    @Nullable Tag getSparrowTag(Object... path);

    /** Puts {@code value} at {@code path}, creating the missing compounds. */
    void setSparrowTag(Tag value, Object... path);

    /** Removes the tag at {@code path}, if any. */
    void removeTag(Object... path);

    /** The platform stack (a Bukkit ItemStack). */
    Object platformItem();

    /** Replaces the whole lore with these JSON text components. */
    void loreJson(JsonArray lore);

    /** The lore as JSON text components; empty when the item has none. */
    Optional<JsonArray> loreJson();
}
