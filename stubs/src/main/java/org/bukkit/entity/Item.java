// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;

/** A dropped item. */
public interface Item extends Entity {

    int getPickupDelay();
}
