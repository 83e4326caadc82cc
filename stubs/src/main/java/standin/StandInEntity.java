// Stand-in for Paper (org.bukkit.entity): what every stand-in entity shares.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

/** Position, velocity, fall distance and fire ticks. */
public abstract class StandInEntity implements Entity {

    private final UUID id;
    StandInWorld world;
    Location location;
    Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private int fireTicks;
    boolean removed;

    StandInEntity(final UUID id, final StandInWorld world, final Location location) {
        this.id = id;
        this.world = world;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public CompletableFuture<Boolean> teleportAsync(final Location to) {
        final StandInWorld target = (StandInWorld) to.getWorld();
        if (target != world) {
            world.entities.remove(this);
            target.entities.add(this);
            world = target;
        }
        location = to.clone();
        fallDistance = 0;
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(final Vector velocity) {
        this.velocity = velocity.clone();
    }

    /** Standing on a block that is not passable. */
    @Override
    public boolean isOnGround() {
        // This is worked out from position, unlike Paper's physics flag: Y must be whole and the
        // block below not passable, so standing on a slab at y 64.5 reads false.
        return location.getY() == Math.floor(location.getY()) && !world.getBlockAt(location.getBlockX(),
                location.getBlockY() - 1, location.getBlockZ()).isPassable();
    }

    @Override
    public void setFallDistance(final float distance) {
        fallDistance = distance;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(final int ticks) {
        fireTicks = ticks;
    }

    @Override
    public boolean isInWater() {
        return location.getBlock().getType() == Material.WATER;
    }

    @Override
    public boolean isInLava() {
        return location.getBlock().getType() == Material.LAVA;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public void remove() {
        removed = true;
    }

    @Override
    public List<Entity> getNearbyEntities(final double x, final double y, final double z) {
        final List<Entity> found = new ArrayList<>();
        for (final StandInEntity other : world.entities) {
            // Compares positions, not bounding boxes as Paper does, so an entity whose box reaches
            // into the range misses if its position lies outside.
            if (other != this && !other.removed
                    && Math.abs(other.location.getX() - location.getX()) <= x
                    && Math.abs(other.location.getY() - location.getY()) <= y
                    && Math.abs(other.location.getZ() - location.getZ()) <= z) {
                found.add(other);
            }
        }
        return found;
    }

    /** One tick: fire burns down. */
    void tick() {
        if (fireTicks > 0) {
            fireTicks--;
        }
    }
}
