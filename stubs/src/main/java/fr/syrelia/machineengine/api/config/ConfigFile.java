// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the settings file a ConfigSpec keeps.
package fr.syrelia.machineengine.api.config;

import fr.syrelia.machineengine.standin.OptionMap;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** A YAML settings file laid out by its spec: written with its header, comments and defaults, read back through keys. */
public final class ConfigFile {

    private final OptionMap values;

    private ConfigFile(final Map<String, ?> values) {
        this.values = new OptionMap(values);
    }

    /**
     * Reads the file (absent: empty); when it lacks any key of the spec it is written anew, values kept and missing keys
     * at their defaults. A file that is not YAML, or not a map, throws and is left as it is.
     */
    public static ConfigFile load(final ConfigSpec spec, final Path file) throws IOException {
        final Map<String, Object> values = new LinkedHashMap<>();
        if (Files.exists(file)) {
            final Object root;
            try {
                root = new Yaml().load(Files.readString(file, StandardCharsets.UTF_8));
            } catch (final RuntimeException e) {
                throw new IOException("not valid YAML: " + e.getMessage(), e);
            }
            if (root != null && !(root instanceof Map)) {
                throw new IOException("not a map of settings");
            }
            if (root != null) {
                ((Map<?, ?>) root).forEach((key, value) -> values.put(String.valueOf(key), value));
            }
        }
        final ConfigFile config = new ConfigFile(values);
        if (spec.keys().stream().anyMatch(key -> config.values.find(key.path()) == null)) {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.writeString(file, config.text(spec), StandardCharsets.UTF_8);
        }
        return config;
    }

    /** The file's value for the key, else its default; within bounds for a clamped key. */
    public <T> T get(final ConfigKey<T> key) {
        return values.get(key);
    }

    /** Header, then each key under its section (the first part of its path), with the comments above them. */
    private String text(final ConfigSpec spec) {
        final StringBuilder text = new StringBuilder();
        spec.header().forEach(line -> text.append("# ").append(line).append('\n'));
        String section = null;
        for (final ConfigKey<?> key : spec.keys()) {
            final int dot = key.path().indexOf('.');
            final String group = dot < 0 ? null : key.path().substring(0, dot);
            if (group == null || !group.equals(section)) {
                text.append('\n');
                final String comment = spec.sections().get(group);
                if (comment != null) {
                    text.append("# ").append(comment).append('\n');
                }
                if (group != null) {
                    text.append(group).append(":\n");
                }
                section = group;
            }
            final String indent = group == null ? "" : "  ";
            key.comments().forEach(line -> text.append(indent).append("# ").append(line).append('\n'));
            final Object value = values.find(key.path());
            text.append(indent).append(key.path().substring(dot + 1)).append(": ")
                    .append(scalar(value == null ? key.defaultValue() : value)).append('\n');
        }
        return text.toString();
    }

    /** A value on one line (maps and lists in flow style). */
    private static String scalar(final Object value) {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.FLOW);
        options.setWidth(Integer.MAX_VALUE);
        return new Yaml(options).dump(value).trim();
    }
}
