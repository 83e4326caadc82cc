// Stand-in for MachineEngine (fr.syrelia.machineengine.api): the members Mekanized calls.
package fr.syrelia.machineengine.api.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A settings file: header lines, section comments by path, and its keys in order. */
public final class ConfigSpec {

    private final List<String> header;
    private final Map<String, String> sections;
    private final List<ConfigKey<?>> keys;

    private ConfigSpec(final Builder builder) {
        this.header = List.copyOf(builder.header);
        this.sections = new LinkedHashMap<>(builder.sections);
        this.keys = List.copyOf(builder.keys);
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> header() {
        return header;
    }

    /** Section path to its comment, in declaration order. */
    public Map<String, String> sections() {
        return sections;
    }

    public List<ConfigKey<?>> keys() {
        return keys;
    }

    public static final class Builder {
        private final List<String> header = new ArrayList<>();
        private final Map<String, String> sections = new LinkedHashMap<>();
        private final List<ConfigKey<?>> keys = new ArrayList<>();

        public Builder header(final String... lines) {
            header.addAll(List.of(lines));
            return this;
        }

        public Builder section(final String path, final String comment) {
            sections.put(path, comment);
            return this;
        }

        public Builder keys(final List<ConfigKey<?>> keys) {
            this.keys.addAll(keys);
            return this;
        }

        public ConfigSpec build() {
            return new ConfigSpec(this);
        }
    }
}
