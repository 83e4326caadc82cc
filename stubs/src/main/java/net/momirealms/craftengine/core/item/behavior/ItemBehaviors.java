// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.item.behavior;

import java.util.HashMap;
import java.util.Map;

import net.momirealms.craftengine.core.util.Key;
import org.jetbrains.annotations.Nullable;

/** The behaviour types, by id. */
public final class ItemBehaviors {
    private static final Map<Key, ItemBehaviorFactory<?>> FACTORIES = new HashMap<>();

    private ItemBehaviors() {
    }

    public static void register(Key id, ItemBehaviorFactory<?> factory) {
        FACTORIES.put(id, factory);
    }

    public static @Nullable ItemBehaviorFactory<?> factory(Key id) {
        return FACTORIES.get(id);
    }

    /** Forgets every type (a new server start). */
    public static void clear() {
        FACTORIES.clear();
    }
}
