// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.behavior;

import java.nio.file.Path;

import net.momirealms.craftengine.core.plugin.config.ConfigSection;
import net.momirealms.craftengine.core.util.Key;

/** Builds an item's behaviour from its options. */
@FunctionalInterface
public interface ItemBehaviorFactory<T extends ItemBehavior> {
    /** {@code pack}: the pack's folder under {@code resources/}; {@code path}: its configuration file. */
    T create(String pack, Path path, Key id, ConfigSection section);
}
