// Stand-in for Paper (io.papermc.paper.plugin.configuration): a plugin.yml as read by the stand-in server.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.yaml.snakeyaml.Yaml;

/** Name, version, main class, hard dependencies and permission defaults. */
public record PluginDescription(String getName, String getVersion, String getMainClass,
                                List<String> getPluginDependencies, Map<String, String> getPermissionDefaults)
        implements PluginMeta {

    /** Reads a {@code plugin.yml}. */
    @SuppressWarnings("unchecked")
    static PluginDescription read(final InputStream in) throws IOException {
        final Map<String, Object> yaml = new Yaml().load(in);
        if (yaml == null || !(yaml.get("name") instanceof String name) || !(yaml.get("main") instanceof String main)) {
            throw new IOException("plugin.yml needs a name and a main class");
        }
        final Map<String, String> permissions = new LinkedHashMap<>();
        final Object declared = yaml.getOrDefault("permissions", Map.of());
        ((Map<String, Object>) declared).forEach((permission, options) -> permissions.put(permission,
                String.valueOf(((Map<String, Object>) options).getOrDefault("default", "op"))));
        // A missing version becomes the text "null" here, whereas Bukkit rejects a plugin.yml that
        // has no version.
        return new PluginDescription(name, String.valueOf(yaml.get("version")), main,
                (List<String>) yaml.getOrDefault("depend", List.of()), permissions);
    }
}
