// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item;

import java.util.List;

import net.momirealms.craftengine.core.item.behavior.ItemBehavior;
import net.momirealms.craftengine.core.item.processor.NetworkItemProcessor;
import net.momirealms.craftengine.core.util.Key;
import org.jetbrains.annotations.Nullable;

/** A custom item of a pack: base Material name (lower case), behaviours, processors, placed block or null. */
public record ItemDefinition(Key id, String material, ItemBehavior behavior,
                             List<NetworkItemProcessor> clientBoundProcessors, @Nullable Key block) {
}
