// Stand-in for CraftEngine (net.momirealms.craftengine.core): the members Mekanized calls.
package net.momirealms.craftengine.core.plugin.config;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

/** One YAML map of a pack (e.g. an item's behaviour options). A missing key gives the default. */
public final class ConfigSection {
    private final String path;
    private final Map<String, Object> values;

    public ConfigSection(String path, Map<String, Object> values) {
        this.path = path;
        this.values = values;
    }

    public long getLong(String key, long def) {
        return values.get(key) instanceof Object v ? Long.parseLong(v.toString().trim()) : def;
    }

    public int getInt(String key, int def) {
        return values.get(key) instanceof Object v ? Integer.parseInt(v.toString().trim()) : def;
    }

    public double getDouble(String key, double def) {
        return values.get(key) instanceof Object v ? Double.parseDouble(v.toString().trim()) : def;
    }

    public float getFloat(String key, float def) {
        return values.get(key) instanceof Object v ? Float.parseFloat(v.toString().trim()) : def;
    }

    public boolean getBoolean(String key, boolean def) {
        return values.get(key) instanceof Object v ? Boolean.parseBoolean(v.toString().trim()) : def;
    }

    public @Nullable String getString(String key, @Nullable String def) {
        return values.get(key) instanceof Object v ? v.toString() : def;
    }

    /** The string at {@code key}; a config error when it is missing or empty. */
    public String getNonEmptyString(String key) {
        String value = getString(key, null);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(path + ": '" + key + "' must be a non-empty string");
        }
        return value;
    }

    /** {@code mapper} applied to the value at {@code key}, or {@code def} when it is missing. */
    public <T> T getValue(String key, Function<Value, T> mapper, T def) {
        return values.containsKey(key) ? mapper.apply(new Value(values.get(key))) : def;
    }

    /** One config value. */
    public record Value(Object raw) {
        /** A list's elements as strings; a single value as a one-element list. */
        public List<String> getAsStringList() {
            return raw instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : List.of(String.valueOf(raw));
        }
    }
}
