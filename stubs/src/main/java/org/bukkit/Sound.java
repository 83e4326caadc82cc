// Stand-in for Paper (org.bukkit): the members Mekanized calls.
package org.bukkit;

public enum Sound {
    ITEM_HOE_TILL, ENTITY_GENERIC_DRINK, BLOCK_BELL_USE
}
