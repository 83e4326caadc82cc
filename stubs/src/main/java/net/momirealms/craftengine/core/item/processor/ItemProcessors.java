// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.processor;

import java.util.HashMap;
import java.util.Map;

import net.momirealms.craftengine.core.util.Key;
import org.jetbrains.annotations.Nullable;

/** The processor types, by id. */
public final class ItemProcessors {
    private static final Map<Key, ItemProcessorFactory<?>> FACTORIES = new HashMap<>();

    private ItemProcessors() {
    }

    public static void register(Key id, ItemProcessorFactory<?> factory) {
        FACTORIES.put(id, factory);
    }

    public static @Nullable ItemProcessorFactory<?> factory(Key id) {
        return FACTORIES.get(id);
    }

    /** Forgets every type (a new server start). */
    public static void clear() {
        FACTORIES.clear();
    }
}
