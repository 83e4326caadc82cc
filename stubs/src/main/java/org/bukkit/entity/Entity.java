// Stand-in for Paper (org.bukkit.entity): the members Mekanized calls.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.Vector;

public interface Entity {

    UUID getUniqueId();

    World getWorld();

    Location getLocation();

    CompletableFuture<Boolean> teleportAsync(Location to);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    void setFallDistance(float distance);

    int getFireTicks();

    void setFireTicks(int ticks);

    boolean isInWater();

    boolean isInLava();

    boolean isDead();

    void remove();

    List<Entity> getNearbyEntities(double x, double y, double z);
}
