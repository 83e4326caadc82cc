// Stand-in for Paper (org.bukkit.attribute): the members Mekanized calls.
package org.bukkit.attribute;

public interface AttributeInstance {

    void setBaseValue(double value);
}
