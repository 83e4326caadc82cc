// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

import org.bukkit.Bukkit;

/** Something that happened, handed to the registered listeners. */
public abstract class Event {

    /** Hands this event to the listeners now; false when it ended cancelled. */
    public boolean callEvent() {
        Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable cancellable && cancellable.isCancelled());
    }
}
