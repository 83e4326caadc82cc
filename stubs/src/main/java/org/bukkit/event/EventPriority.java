// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

/** Handlers run from the lowest priority to the highest. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, MONITOR
}
