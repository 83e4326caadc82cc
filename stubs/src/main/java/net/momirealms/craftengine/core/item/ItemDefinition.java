// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item;

import java.util.List;

import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import net.momirealms.craftengine.core.util.Key;
import org.jetbrains.annotations.Nullable;

/**
 * A custom item of a pack.
 *
 * @param material   the base item's Bukkit Material name, lower case
 * @param behavior   its behaviours (a composite when several), built by the registered factories
 * @param clientBoundProcessors its client-bound processors, in configuration order
 * @param block      the custom block it places, or null
 */
public record ItemDefinition(Key id, String material, ItemBehavior behavior,
                             List<NetworkItemProcessor> clientBoundProcessors, @Nullable Key block) {
}
