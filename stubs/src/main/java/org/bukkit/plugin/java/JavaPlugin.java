// Stand-in for Paper (org.bukkit.plugin.java): the members Mekanized calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import io.papermc.paper.plugin.lifecycle.event.LifecycleEventManager;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.Nullable;
import standin.StandInLifecycle;

/** A plug-in's main class; the server sets it up through {@link #init} before {@code onLoad}. */
public abstract class JavaPlugin implements Plugin {

    private PluginMeta meta;
    private File dataFolder;
    private @Nullable File file;
    private ClassLoader classLoader;
    private Logger logger;
    private boolean enabled;
    private final StandInLifecycle lifecycle = new StandInLifecycle();

    /** Called by the server once, after construction. */
    public final void init(final PluginMeta meta, final File dataFolder, final @Nullable File file,
                           final ClassLoader classLoader) {
        this.meta = meta;
        this.dataFolder = dataFolder;
        this.file = file;
        this.classLoader = classLoader;
        this.logger = Logger.getLogger(meta.getName());
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Called by the server around onEnable and onDisable. */
    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return meta.getName();
    }

    @Override
    public final LifecycleEventManager<Plugin> getLifecycleManager() {
        return lifecycle;
    }

    public final PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    /** The plug-in's jar (null for a host plug-in that has none). */
    protected final @Nullable File getFile() {
        return file;
    }

    protected final ClassLoader getClassLoader() {
        return classLoader;
    }

    /** A file inside the plug-in's jar, null when missing. */
    public final @Nullable InputStream getResource(final String path) {
        final URL url = classLoader.getResource(path);
        try {
            return url == null ? null : url.openStream();
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getName();
    }
}
