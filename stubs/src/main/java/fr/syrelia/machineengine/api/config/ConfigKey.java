// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.config;

import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One setting: its dotted path, default, optional bounds, whether values out of bounds are clamped, its comment. */
public final class ConfigKey<T> {

    private final String path;
    private final T defaultValue;
    private final @Nullable T min;
    private final @Nullable T max;
    private final Function<Object, T> parse;
    private final boolean clamped;
    private final List<String> comment;

    private ConfigKey(final String path, final T defaultValue, final @Nullable T min, final @Nullable T max,
                      final Function<Object, T> parse, final boolean clamped, final List<String> comment) {
        this.path = path;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.parse = parse;
        this.clamped = clamped;
        this.comment = comment;
    }

    public static ConfigKey<Long> whole(final String path, final long def, final long min, final long max) {
        return new ConfigKey<>(path, def, min, max,
                raw -> raw instanceof Number n ? n.longValue() : Long.parseLong(raw.toString().trim()), false, List.of());
    }

    public static ConfigKey<Integer> integer(final String path, final int def, final int min, final int max) {
        return new ConfigKey<>(path, def, min, max,
                raw -> raw instanceof Number n ? n.intValue() : Integer.parseInt(raw.toString().trim()), false, List.of());
    }

    public static ConfigKey<Double> decimal(final String path, final double def, final double min, final double max) {
        return new ConfigKey<>(path, def, min, max,
                raw -> raw instanceof Number n ? n.doubleValue() : Double.parseDouble(raw.toString().trim()), false, List.of());
    }

    public static ConfigKey<Map<String, String>> map(final String path, final Map<String, String> def) {
        return new ConfigKey<>(path, def, null, null, raw -> {
            final Map<String, String> map = new LinkedHashMap<>();
            ((Map<?, ?>) raw).forEach((k, v) -> map.put(String.valueOf(k), String.valueOf(v)));
            return map;
        }, false, List.of());
    }

    /** The same key, whose out-of-bounds values are brought to the nearest bound instead of refused. */
    public ConfigKey<T> clamped() {
        return new ConfigKey<>(path, defaultValue, min, max, parse, true, comment);
    }

    public ConfigKey<T> comment(final String... lines) {
        return new ConfigKey<>(path, defaultValue, min, max, parse, clamped, List.of(lines));
    }

    public String path() {
        return path;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public List<String> comments() {
        return comment;
    }

    /**
     * The value of a raw (YAML) value: the default when absent or unreadable; out of bounds, clamped for a
     * clamped key and the default otherwise.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T read(final @Nullable Object raw) {
        T value = defaultValue;
        if (raw != null) {
            try {
                value = parse.apply(raw);
            } catch (RuntimeException unreadable) {
                value = defaultValue;
            }
        }
        if (min != null && ((Comparable) value).compareTo(min) < 0) {
            return clamped ? min : defaultValue;
        }
        if (max != null && ((Comparable) value).compareTo(max) > 0) {
            return clamped ? max : defaultValue;
        }
        return value;
    }

    @Override
    public String toString() {
        return path;
    }
}
