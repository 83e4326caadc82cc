package fr.syrelia.mekanized;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/**
 * The list of Mekanized content files to install: the CraftEngine pack files and the machine definitions, read from
 * {@code mekanized/manifest.yml} in the jar.
 */
record ContentManifest(Set<String> pack, List<String> definitions) {

    /** Classpath location of the manifest. */
    static final String RESOURCE = "mekanized/manifest.yml";

    /** Reads the manifest from the classpath. */
    static ContentManifest load(ClassLoader loader) throws IOException {
        try (var in = loader.getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new IOException("missing resource " + RESOURCE);
            }
            return parse(in);
        }
    }

    /** Parses the manifest. */
    static ContentManifest parse(InputStream in) {
        // An empty manifest or one whose top level is not a mapping cannot be read as a Map here.
        final Map<?, ?> yaml = new Yaml().load(in);
        // Set.copyOf drops repeated pack entries; List.copyOf keeps definitions in file order,
        // repeats included.
        return new ContentManifest(Set.copyOf(strings(yaml, "pack")), List.copyOf(strings(yaml, "definitions")));
    }

    private static List<String> strings(Map<?, ?> yaml, String key) {
        // Both a missing key and a scalar value under it fail here.
        if (!(yaml.get(key) instanceof List<?> list)) {
            throw new IllegalStateException("manifest.yml has no '" + key + "' list");
        }
        // Non-string entries become text: 1 becomes "1", an empty entry becomes "null".
        return list.stream().map(String::valueOf).toList();
    }
}
