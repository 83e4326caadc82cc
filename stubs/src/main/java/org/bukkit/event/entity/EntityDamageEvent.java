// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** An entity is about to take damage. */
public class EntityDamageEvent extends CancellableEvent {

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(final Entity entity, final DamageCause cause, final double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    public void setDamage(final double damage) {
        this.damage = damage;
    }

    /**
     * Only two causes exist here, unlike Bukkit's DamageCause, which has many more.
     */
    public enum DamageCause {
        ENTITY_ATTACK, FALL
    }
}
