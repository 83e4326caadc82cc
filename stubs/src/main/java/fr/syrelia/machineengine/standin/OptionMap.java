// Stand-in for MachineEngine: block options read from a block's `options:` map (internal to the stand-in).
package fr.syrelia.machineengine.standin;

import fr.syrelia.machineengine.api.config.BlockOptions;
import fr.syrelia.machineengine.api.config.ConfigKey;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** {@link BlockOptions} over a nested map; a dotted path walks into sub-maps (a flat key with dots also matches). */
public record OptionMap(Map<String, ?> options) implements BlockOptions {

    public static final OptionMap EMPTY = new OptionMap(Map.of());

    @Override
    public <T> T get(final ConfigKey<T> key) {
        return key.read(find(key.path()));
    }

    @Override
    public long portRate(final String portId, final long fallback) {
        final Object raw = find("ports." + portId + ".rate");
        return raw instanceof Number number ? number.longValue() : fallback;
    }

    /** The raw value at a dotted path, or null. */
    public @Nullable Object find(final String path) {
        if (options.containsKey(path)) {
            return options.get(path);
        }
        Object at = options;
        for (final String part : path.split("\\.")) {
            if (!(at instanceof Map<?, ?> map)) {
                return null;
            }
            at = map.get(part);
        }
        return at;
    }
}
