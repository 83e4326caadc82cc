// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

/** Kept for events written the Bukkit way; the plugin manager finds handlers by parameter type. */
public class HandlerList {
}
