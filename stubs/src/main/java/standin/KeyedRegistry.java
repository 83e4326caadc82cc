// Stand-in for Paper (org.bukkit.Registry): the enchantment and attribute registries.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.jetbrains.annotations.Nullable;

/** A registry of vanilla values made from their names. */
public final class KeyedRegistry<T> implements Registry<T> {

    /**
     * Only these fifteen enchantments are known, while Paper's registry holds every vanilla one,
     * so any other key gives null here.
     */
    public static final KeyedRegistry<Enchantment> ENCHANTMENTS = new KeyedRegistry<>(Enchantment::new,
            "efficiency", "fortune", "silk_touch", "unbreaking", "mending", "sharpness", "looting", "protection",
            "feather_falling", "respiration", "aqua_affinity", "depth_strider", "frost_walker", "power", "infinity");
    public static final KeyedRegistry<Attribute> ATTRIBUTES = new KeyedRegistry<>(key -> new Attribute(),
            "max_health", "movement_speed", "attack_damage", "armor", "step_height", "safe_fall_distance",
            "block_break_speed", "jump_strength", "gravity");

    private final Map<NamespacedKey, T> values = new LinkedHashMap<>();

    private KeyedRegistry(final Function<NamespacedKey, T> make, final String... names) {
        for (final String name : names) {
            final NamespacedKey key = NamespacedKey.minecraft(name);
            values.put(key, make.apply(key));
        }
    }

    @Override
    public @Nullable T get(final NamespacedKey key) {
        return values.get(key);
    }
}
