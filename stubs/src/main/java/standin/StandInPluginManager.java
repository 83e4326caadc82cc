// Stand-in for Paper (org.bukkit.plugin): the plugin manager and its event dispatch.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.jetbrains.annotations.Nullable;

/** Plug-ins by name; handlers found by annotation and matched by parameter type. */
public final class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority,
                           boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    void add(final Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public @Nullable Plugin getPlugin(final String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(final Listener listener, final Plugin plugin) {
        // Paper throws when the plug-in is not enabled, but this stub registers anyway. It also
        // scans only public methods, so a non-public handler declared in the listener's class is
        // found by Paper but not here.
        for (final Method method : listener.getClass().getMethods()) {
            final EventHandler handler = method.getAnnotation(EventHandler.class);
            // A method that has the annotation but the wrong parameters is skipped silently here,
            // where Paper logs an error about it.
            if (handler == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, handler.priority(), handler.ignoreCancelled()));
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    @Override
    public void callEvent(final Event event) {
        for (final Handler handler : List.copyOf(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event) || !handler.plugin.isEnabled()
                    || handler.ignoreCancelled && event instanceof Cancellable cancellable
                    && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (final InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Drops the handlers of a plug-in that was disabled. */
    void unregister(final Plugin plugin) {
        handlers.removeIf(handler -> handler.plugin == plugin);
    }
}
