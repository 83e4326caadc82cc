// Stand-in for Paper (org.bukkit.event): the members Mekanized calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

/** An entity shoots a projectile with a bow. */
public class EntityShootBowEvent extends CancellableEvent {

    private final LivingEntity shooter;
    private final @Nullable ItemStack bow;
    private final Entity projectile;
    /**
     * Starts true for every shot here, whatever the shooter or bow; in Paper the server passes in
     * the starting value for each shot.
     */
    private boolean consumeItem = true;

    public EntityShootBowEvent(final LivingEntity shooter, final @Nullable ItemStack bow, final Entity projectile) {
        this.shooter = shooter;
        this.bow = bow;
        this.projectile = projectile;
    }

    public LivingEntity getEntity() {
        return shooter;
    }

    public @Nullable ItemStack getBow() {
        return bow;
    }

    public Entity getProjectile() {
        return projectile;
    }

    public void setConsumeItem(final boolean consume) {
        consumeItem = consume;
    }

    public boolean shouldConsumeItem() {
        return consumeItem;
    }
}
