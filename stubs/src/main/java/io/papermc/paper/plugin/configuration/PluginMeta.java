// Stand-in for Paper (io.papermc.paper.plugin.configuration): the members Mekanized calls.
package io.papermc.paper.plugin.configuration;

import java.util.List;
import java.util.Map;

/** What a plug-in's {@code plugin.yml} says. */
public interface PluginMeta {

    String getName();

    String getVersion();

    String getMainClass();

    List<String> getPluginDependencies();

    /** Permission name to its default: {@code true}, {@code false}, {@code op} or {@code not op}. */
    Map<String, String> getPermissionDefaults();
}
