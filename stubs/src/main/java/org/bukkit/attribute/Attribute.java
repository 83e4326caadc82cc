// Stand-in for Paper (org.bukkit.attribute): the members Mekanized calls.
package org.bukkit.attribute;

/** An entity attribute, one per key in {@code Registry.ATTRIBUTE}. */
public final class Attribute {
}
