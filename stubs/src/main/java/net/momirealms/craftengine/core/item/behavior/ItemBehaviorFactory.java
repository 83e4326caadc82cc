// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.behavior;

import java.nio.file.Path;

import net.momirealms.craftengine.core.plugin.config.ConfigSection;
import net.momirealms.craftengine.core.util.Key;

/** Builds an item's behaviour from its options. */
@FunctionalInterface
public interface ItemBehaviorFactory<T extends ItemBehavior> {
    /**
     * @param pack    the pack's folder name under {@code resources/}
     * @param path    the configuration file
     * @param id      the item id
     * @param section the behaviour's options
     */
    T create(String pack, Path path, Key id, ConfigSection section);
}
