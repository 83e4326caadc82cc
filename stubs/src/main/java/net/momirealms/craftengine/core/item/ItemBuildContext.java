// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item;

import net.momirealms.craftengine.core.plugin.context.ContextHolder;
import org.jetbrains.annotations.Nullable;

/**
 * What an item is built or sent with: the viewer (null when none), the item the processors change, and named values.
 */
public record ItemBuildContext(@Nullable Object player, Item item, ContextHolder holder) {

    public static ItemBuildContext of(@Nullable Object player, AbstractItem<?> item, ContextHolder holder) {
        return new ItemBuildContext(player, item, holder);
    }
}
