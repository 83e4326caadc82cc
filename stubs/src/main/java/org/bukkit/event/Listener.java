// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event;

public interface Listener {
}
