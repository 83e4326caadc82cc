// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.processor;

import net.momirealms.craftengine.core.item.Item;
import net.momirealms.craftengine.core.item.ItemBuildContext;
import net.momirealms.craftengine.core.item.network.ItemPacketSource;
import net.momirealms.craftengine.core.util.Key;

/** A client-bound processor that writes one data component (or, on old versions, one NBT path). */
public interface SimpleNetworkItemProcessor extends NetworkItemProcessor {

    /** True when this processor may be left out for {@code source}. */
    boolean shouldSkip(ItemPacketSource source);

    Key componentType(Item item, ItemBuildContext context);

    Object[] nbtPath(Item target, ItemBuildContext context);

    String nbtPathString(Item target, ItemBuildContext context);
}
