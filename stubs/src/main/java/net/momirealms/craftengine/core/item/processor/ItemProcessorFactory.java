// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.processor;

import net.momirealms.craftengine.core.plugin.config.ConfigSection;

/** Builds a processor from its arguments in the pack (empty for a processor named by id alone). */
@FunctionalInterface
public interface ItemProcessorFactory<T> {
    T create(ConfigSection arguments);
}
