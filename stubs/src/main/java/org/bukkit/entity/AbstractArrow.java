// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;

public interface AbstractArrow extends Entity {

    void setPickupStatus(PickupStatus status);

    enum PickupStatus {
        CREATIVE_ONLY
    }
}
