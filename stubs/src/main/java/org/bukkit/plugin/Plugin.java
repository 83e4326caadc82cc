// Stand-in for Paper (org.bukkit.plugin): the members Mekanized calls.
package org.bukkit.plugin;

import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;

import java.io.File;
import java.util.logging.Logger;

/** A loaded plug-in. */
public interface Plugin {

    String getName();

    /** {@code plugins/<name>}. */
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    /** Where the plug-in registers its commands (Paper). */
    LifecycleEventManager<Plugin> getLifecycleManager();
}
