// Stand-in for Paper (org.bukkit.plugin): the members Mekanized calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

/** A loaded plug-in. */
public interface Plugin {

    String getName();

    /** {@code plugins/<name>}. */
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}
