// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.processor;

import net.momirealms.craftengine.core.item.ItemBuildContext;

/** Changes an item as it is sent to a client. */
public interface NetworkItemProcessor {
    void apply(ItemBuildContext context);
}
