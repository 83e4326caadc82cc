// Stand-in for Paper (org.bukkit.attribute): the members Mekanized calls.
package org.bukkit.attribute;

public interface AttributeInstance {

    double getBaseValue();

    void setBaseValue(double value);
}
