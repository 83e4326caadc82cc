// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.Nullable;

/** A mutable position in a world with a yaw and pitch; {@code add} changes it in place. */
public class Location implements Cloneable {

    private @Nullable World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(final @Nullable World world, final double x, final double y, final double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(final @Nullable World world, final double x, final double y, final double z, final float yaw,
                    final float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public @Nullable World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setYaw(final float yaw) {
        this.yaw = yaw;
    }

    public void setPitch(final float pitch) {
        this.pitch = pitch;
    }

    /** The unit vector the yaw and pitch look along (yaw 0 looks south, +z; pitch 90 looks down). */
    public Vector getDirection() {
        final double yawRad = Math.toRadians(yaw);
        final double pitchRad = Math.toRadians(pitch);
        final double horizontal = Math.cos(pitchRad);
        return new Vector(-horizontal * Math.sin(yawRad), -Math.sin(pitchRad), horizontal * Math.cos(yawRad));
    }

    public Location add(final Vector v) {
        return add(v.getX(), v.getY(), v.getZ());
    }

    public Location add(final double dx, final double dy, final double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    /**
     * Ignores the worlds, unlike Bukkit, which throws IllegalArgumentException for a null
     * location, a null world or two different worlds.
     */
    public double distance(final Location other) {
        final double dx = x - other.x;
        final double dy = y - other.y;
        final double dz = z - other.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public boolean equals(final Object other) {
        // Worlds are compared by identity and coordinates with ==, so 0.0 equals -0.0 and NaN
        // equals nothing; Bukkit compares the coordinates' bits instead.
        return other instanceof Location that && world == that.world && x == that.x && y == that.y && z == that.z
                && yaw == that.yaw && pitch == that.pitch;
    }

    @Override
    public int hashCode() {
        // Leaves out world, yaw and pitch, which Bukkit's hash includes.
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "Location{" + (world == null ? "null" : world.getName()) + " " + x + "," + y + "," + z + "}";
    }
}
