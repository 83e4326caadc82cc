// Stand-in for Paper (org.bukkit.inventory): the members Mekanized calls.
package org.bukkit.inventory;

public interface Recipe {

    ItemStack getResult();
}
