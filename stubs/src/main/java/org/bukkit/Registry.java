// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.jetbrains.annotations.Nullable;
import standin.KeyedRegistry;

/** Values by key; the stand-in's registries are {@link KeyedRegistry}. */
public interface Registry<T> {

    Registry<Enchantment> ENCHANTMENT = KeyedRegistry.ENCHANTMENTS;
    Registry<Attribute> ATTRIBUTE = KeyedRegistry.ATTRIBUTES;

    /** The value of that key, null when unknown. */
    @Nullable T get(NamespacedKey key);
}
