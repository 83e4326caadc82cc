// Stand-in for Paper (org.bukkit.util): the members Mekanized calls.
package org.bukkit.util;

/** A mutable 3D vector: the changing operations act in place and return this vector. */
public class Vector implements Cloneable {

    private double x;
    private double y;
    private double z;

    public Vector(final double x, final double y, final double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Vector setY(final double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(final Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(final double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public Vector normalize() {
        final double length = length();
        // A zero vector stays zero here, where Bukkit divides by the length anyway and leaves NaN
        // components.
        return length == 0 ? this : multiply(1 / length);
    }

    public double dot(final Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double lengthSquared() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
