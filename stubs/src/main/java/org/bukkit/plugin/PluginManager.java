// Stand-in for Paper (org.bukkit.plugin): the members Mekanized calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.Nullable;

/** The loaded plug-ins and the event listeners they registered. */
public interface PluginManager {

    @Nullable Plugin getPlugin(String name);

    /** Registers every public {@code @EventHandler} method of the listener (one parameter: the event type). */
    void registerEvents(Listener listener, Plugin plugin);

    /** Hands the event to the matching handlers, lowest priority first, skipping cancelled ones where asked. */
    void callEvent(Event event);
}
