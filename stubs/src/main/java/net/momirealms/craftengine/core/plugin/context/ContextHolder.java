// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.plugin.context;

import java.util.Map;

/** Named values handed to item building. */
public record ContextHolder(Map<String, Object> values) {

    public static ContextHolder empty() {
        return new ContextHolder(Map.of());
    }
}
