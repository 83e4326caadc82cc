// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/** An entity is about to be hurt by another. */
public class EntityDamageByEntityEvent extends EntityDamageEvent {

    private final Entity damager;

    public EntityDamageByEntityEvent(final Entity damager, final Entity damagee, final DamageCause cause,
                                     final double damage) {
        super(damagee, cause, damage);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
